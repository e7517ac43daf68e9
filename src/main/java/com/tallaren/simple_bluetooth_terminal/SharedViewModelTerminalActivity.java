/*
 * Holds the latest received string in LiveData so activity and fragments share it; setData
 * replaces it and notifies observers.
 */
package com.tallaren.simple_bluetooth_terminal;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedViewModelTerminalActivity extends ViewModel {

    private final MutableLiveData<String> receivedData = new MutableLiveData<>();

    public void setData(String item) {
        receivedData.setValue(item);
    }

    public LiveData<String> getData() {
        return receivedData;
    }
}
