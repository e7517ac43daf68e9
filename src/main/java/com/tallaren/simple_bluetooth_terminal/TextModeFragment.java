/*
 * Builds a text message from typed text and caret tokens, then sends it through the hosting
 * TerminalActivity once the device answers a handshake. The observer on the shared view model and
 * the receive listener registered with the activity record incoming data, and a "}" reply sets
 * flag for the pending send. Clicking send transmits "T", waits, and only if flag was set in the
 * meantime sends the text with a four-digit length prefix.
 */
package com.tallaren.simple_bluetooth_terminal;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

public class TextModeFragment extends Fragment {
    Button btnSaveText,btnSendText,btn4,btnabc,btnT;
    ImageButton btnSetFontFromSeekBar,btnAddDay,btnAddMonth,btnAddYear,btnAddrooz,btnAddSal,btnAddMah,btnAddTime,btnAddCounter;
    EditText txt;
    SeekBar seekBar;
    ArrayList<String> list = new ArrayList<>();
    OnRecieveData receiveListener;
    SharedViewModelTerminalActivity viewModel;
    /**
     * Set by the view model observer and cleared by the delayed send, so one "}" reply allows at
     * most one send. Both run on the main thread, because LiveData delivers there and the Handler
     * is created inside a click callback.
     */
    Boolean flag = false;
    ArrayList<String> viewmodelList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text_mode, container, false);

        // The provider is scoped to the activity, so this fragment gets the same view model
        // instance as the activity and any other fragment scoped to it.
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModelTerminalActivity.class);
        // The observer is tied to the fragment's view, so a new view does not add a second one.
        viewModel.getData().observe(getViewLifecycleOwner(), data ->{
            viewmodelList.add(data);
           // The "}" test comes first, so a message that holds both "}" and "r" sets flag and
           // shows no toast.
           if(data.contains("}")) {
               flag= true;
           }
           else if(data.contains("r")){
               Toast.makeText(getActivity(), "متن ارسال شد", Toast.LENGTH_SHORT).show();
           }
        });

        // Received data is only appended to list; nothing else is done with it here.
        receiveListener = data -> {
            list.add(data);
        };
        FragmentActivity terminal = getActivity();
        // The cast assumes the host is a TerminalActivity; any other host throws
        // ClassCastException here.
        if (terminal != null) {
            ((TerminalActivity) terminal).setOnRecieveListener(receiveListener);
        }


        btnAddDay = v.findViewById(R.id.btnAddDay);
        btnAddMonth = v.findViewById(R.id.btnAddMonth);
        btnAddYear = v.findViewById(R.id.btnAddYear);
        btnAddrooz = v.findViewById(R.id.btnAddrooz);
        btnAddMah = v.findViewById(R.id.btnAddMah);
        btnAddSal = v.findViewById(R.id.btnAddSal);
        btnSetFontFromSeekBar = v.findViewById(R.id.btnSetFontFromSeekbar);
        btnAddTime = v.findViewById(R.id.btnAddTime);
        btnAddCounter = v.findViewById(R.id.btnAddCounter);
        btnSaveText = v.findViewById(R.id.btnSaveTextMode);
        btnSendText = v.findViewById(R.id.btnSendTextMode);
        btn4 = v.findViewById(R.id.btn4);
        btnT = v.findViewById(R.id.btnT);
        btnabc = v.findViewById(R.id.btnabc);
        seekBar = v.findViewById(R.id.seekBarFontNumber);
        txt = v.findViewById(R.id.txtTextMode);



        btnT.setOnClickListener(view -> {
            ((TerminalActivity) getActivity()).send("T");
        });
        btnabc.setOnClickListener(view -> {
            ((TerminalActivity) getActivity()).send("abcd");
        });
        btn4.setOnClickListener(view -> {
            ((TerminalActivity) getActivity()).send("0004");
        });
        // Each of these buttons appends a two-character caret token at the end of the text, not at
        // the cursor.
        btnAddDay.setOnClickListener(view -> {
            txt.append("^d");
        });
        btnAddMonth.setOnClickListener(view -> {
            txt.append("^m");
        });
        btnAddYear.setOnClickListener(view -> {
            txt.append("^y");
        });
        btnAddrooz.setOnClickListener(view -> {
            txt.append("^D");
        });
        btnAddSal.setOnClickListener(view -> {
            txt.append("^Y");
        });
        btnAddMah.setOnClickListener(view -> {
            txt.append("^M");
        });
        btnAddCounter.setOnClickListener(view -> {
            txt.append("^c");
        });
        btnAddTime.setOnClickListener(view -> {
            txt.append("^t");
        });
        // The token carries the seek bar's current progress, so a progress of 3 appends "^3".
        btnSetFontFromSeekBar.setOnClickListener(view -> {
            int i = seekBar.getProgress();
            txt.append("^" + i);
        });

        // Sending "T" first and then waiting 2000 ms gives the device time to reply with "}". If
        // that reply has not set flag by then, or the fragment has left its activity, nothing is sent.
        btnSendText.setOnClickListener(view -> {
            ((TerminalActivity) getActivity()).send("T");
            new Handler().postDelayed(() ->{
                if (flag && getActivity() != null) {
                    flag = false;
                   String strText = txt.getText().toString();
                    // Counts the decimal digits of the text length by dividing by ten until zero;
                    // for length 57 this goes 57, 5, 0, giving count 2.
                    int n = strText.length();
                    int count = 0;
                    while (n != 0) {
                        n = n / 10;
                        ++count;
                    }

                    // left-pad the text length to four digits
                    String zeroPadding = "" ;
                    // Lengths with four or more digits get no padding. The default keeps
                    // zeroPadding empty for them.
                    switch (count) {
                        // Count 0 only happens for empty text, so the prefix becomes "000" plus
                        // "0", which gives "0000".
                        case 0:
                            zeroPadding = "000";
                            break;
                        case 1:
                            zeroPadding = "000";
                            break;
                        case 2:
                            zeroPadding = "00";
                            break;
                        case 3:
                            zeroPadding = "0";
                            break;
                    }

                    // For the text "Hello", the length is 5 and count is 1, so the message is
                    // "0005Hello". The length is counted in Java chars, so a character outside the
                    // Basic Multilingual Plane counts as two.
                    String finalmsg = zeroPadding;
                    finalmsg += String.valueOf(strText.length());
                    finalmsg += strText;
                    ((TerminalActivity) getActivity()).send(finalmsg);
                }
            }, 2000);

        });


        btnSaveText.setOnClickListener(view -> {
        });




        return v;
    }

}
