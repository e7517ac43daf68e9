/*
 * Builds a settings screen that turns user choices into short command strings and hands them to
 * TerminalActivity.send, then reports replies. Five seek bars are each paired with a numeric text
 * field, and the two are kept in step both ways. Most buttons send a command letter followed by
 * one character whose code is a bar's progress, or by date, time or counter digits. Incoming data
 * arrives two ways: a listener registered with the activity appends raw chunks to one list, and
 * the activity-scoped SharedViewModelTerminalActivity's LiveData feeds a second list and picks a
 * toast. After sending, each button passes that listener to removeListener, as do onPause, onStop
 * and onDestroy.
 */
package com.tallaren.simple_bluetooth_terminal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SettingFragment extends Fragment {
    Button btnA;
    Button btnL;
    ImageButton btnFirstDelay;
    ImageButton btnSecondDelay;
    ImageButton btnResu;
    ImageButton btnDpi;
    ImageButton btnCounter;
    ImageButton btnSetDate;
    ImageButton btnSetTime;
    ImageButton btnSetCounter;
    ImageButton btnRtl;
    ImageButton btnLtr;
    SeekBar seekBarDelay1;
    SeekBar seekBarDelay2;
    SeekBar seekBarCounter;
    SeekBar seekBarDpi;
    SeekBar seekBarResu;
    EditText txtDelay1;
    EditText txtDelay2;
    EditText txtResu;
    EditText txtDpi;
    EditText txtCounter;
    ConstraintLayout layout;
    Typeface typeface;
    SharedViewModelTerminalActivity viewModel;
    /**
     * Progress of the resolution bar at the last press of btnResu; stays 0 until that button is
     * pressed.
     */
    int resuProgress = 0;
    String clast;
    /**
     * Text last confirmed in the counter dialog; it is kept after the dialog closes and
     * overwritten by the next confirmation.
     */
    String m_Text;
    int progress;
    char last;
    /**
     * Both strings are built by the task posted three seconds after the view is created, and they
     * stay empty until that task runs.
     */
    String recievedText = "";
    String recievedTextFromViewModel = "";
    /**
     * Raw chunks appended by receiveListener in arrival order, for as long as the listener stays
     * registered with the activity.
     */
    ArrayList<String> list = new ArrayList<String>();
    /**
     * Every value the ViewModel's LiveData delivered to this view's observer, duplicates included.
     */
    ArrayList<String> viewmodelList = new ArrayList<String>();
    OnRecieveData receiveListener;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_setting, container, false);
        // Each chunk from the activity is stored whole; nothing is parsed or matched at this
        // point.
        receiveListener = (data) -> {
                list.add(data);
        };
        // Registration is skipped when getActivity() returns null, and the cast assumes the host
        // is a TerminalActivity; the button handlers below cast without this check.
        if (getActivity() != null) {
            ((TerminalActivity)getActivity()).setOnRecieveListener(receiveListener);
        }
        // Custom font kept for the counter dialog, whose title, message and buttons are restyled
        // after it is shown.
        typeface = ResourcesCompat.getFont(getActivity(), R.font.byekan);
        // Scoped to the activity, so this fragment gets the same instance and the same LiveData as
        // the activity and any other fragment that asks with requireActivity().
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModelTerminalActivity.class);
        // LiveData hands a new observer the current value once it becomes active, so a value set
        // before this view existed is logged, listed and toasted again when the view is recreated.
        viewModel.getData().observe(getViewLifecycleOwner(), data -> {
            viewmodelList.add(data);
            Log.i("data",data);
            // Only the first letter found picks the message, in the order written here. So data
            // containing both "l" and "d" shows only the first message, and data with none of the
            // letters shows nothing. The observer's owner is this view, so a new view does not
            // add a second one.
            if (data.contains("l"))
                Toast.makeText(getActivity(), "تاخیر اولیه تنظیم شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("d"))
                Toast.makeText(getActivity(), "تاریخ دستگاه تنظیم شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("G"))
                Toast.makeText(getActivity(), "تاخیر ثانویه تنظیم شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("B"))
                Toast.makeText(getActivity()," وضوح چاپ تنظیم شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("t"))
                Toast.makeText(getActivity(), "ساعت دستگاه تنظیم شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("c"))
                Toast.makeText(getActivity(), "شمارنده دستگاه تنظیم شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("g"))
                Toast.makeText(getActivity(), "تعداد چاپ تنظیم شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("q"))
                Toast.makeText(getActivity(), "میزان پاشش جوهر تنظیم شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("H"))
                Toast.makeText(getActivity(), "چاپگر راستگرد شد.", Toast.LENGTH_SHORT).show();
            else if (data.contains("h"))
                Toast.makeText(getActivity(), "چاپگر چپگرد شد.", Toast.LENGTH_SHORT).show();
        });
        // One-shot task on the main thread's looper: after 3000 ms it joins what both lists hold
        // at that moment, and chunks arriving later stay only in the lists. The try/catch covers
        // scheduling only, because run() executes later, outside it.
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The += builds on whatever the field already holds, because the field belongs
                    // to the fragment instance and is not reset when the view is created again.
                    for (int i = 0; i < list.size(); i++) {
                        recievedText += list.get(i);
                    }
                    for (int j = 0; j < viewmodelList.size(); j++) {
                        recievedTextFromViewModel += viewmodelList.get(j);
                    }
                    Log.i("", recievedTextFromViewModel);
                }
            }, 3000);
        } catch (Exception e) {

        }

        btnA = v.findViewById(R.id.btnA);
        btnL = v.findViewById(R.id.btnL);
        btnFirstDelay = v.findViewById(R.id.btnDelay1);
        btnSecondDelay = v.findViewById(R.id.btnDelay2);
        btnResu = v.findViewById(R.id.btnResu);
        btnDpi = v.findViewById(R.id.btnDpi);
        btnCounter = v.findViewById(R.id.btnCount);
        btnSetDate = v.findViewById(R.id.btnSetDate);
        btnSetTime = v.findViewById(R.id.btnSetTime);
        btnSetCounter = v.findViewById(R.id.btnSetCounter);
        btnRtl = v.findViewById(R.id.btnSetRight);
        btnLtr = v.findViewById(R.id.btnSetLeft);
        seekBarDelay1 = v.findViewById(R.id.seekBarDelay1);
        seekBarDelay2 = v.findViewById(R.id.seekBarDelay2);
        seekBarCounter = v.findViewById(R.id.seekBarCount);
        seekBarDpi = v.findViewById(R.id.seekBarDpi);
        seekBarResu = v.findViewById(R.id.seekBarResu);
        txtDelay1 = v.findViewById(R.id.txtDelay1);
        txtDelay2 = v.findViewById(R.id.txtDelay2);
        txtResu = v.findViewById(R.id.txtResu);
        txtDpi = v.findViewById(R.id.txtDpi);
        txtCounter = v.findViewById(R.id.txtCont);
        layout = v.findViewById(R.id.settingLayout);



        // setTooltipText exists only from API 26 (Android O), so older devices show no tooltips on
        // these controls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            btnFirstDelay.setTooltipText("تاخیر اولیه");
            btnSecondDelay.setTooltipText("تاخیر ثانویه");
            seekBarDelay1.setTooltipText("تاخیر اولیه");
            seekBarDelay2.setTooltipText("تاخیر ثانویه");
            btnResu.setTooltipText("وضوح چاپ");
            seekBarResu.setTooltipText("وضوح چاپ");
            btnDpi.setTooltipText("میزان پاشش جوهر");
            seekBarDpi.setTooltipText("میزان پاشش جوهر");
            btnCounter.setTooltipText("تعداد چاپ");
            seekBarCounter.setTooltipText("تعداد چاپ");
            btnSetCounter.setTooltipText("تنظیم شمارنده");
            btnSetDate.setTooltipText("تنظیم تاریخ چاپگر");
            btnSetTime.setTooltipText("تنظیم ساعت چاپگر");
        }


        // Bar to text: every progress change, whether from the user or from setProgress, rewrites
        // the paired field, which in turn fires that field's watcher further down.
        seekBarDelay2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                txtDelay2.setText(String.valueOf(i));
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same bar-to-text pairing for the first delay.
        seekBarDelay1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                txtDelay1.setText(String.valueOf(i));
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same bar-to-text pairing for the resolution bar.
        seekBarResu.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                txtResu.setText(String.valueOf(i));
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same bar-to-text pairing for the ink amount bar.
        seekBarDpi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                txtDpi.setText(String.valueOf(i));
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same bar-to-text pairing for the print count bar.
        seekBarCounter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                txtCounter.setText(String.valueOf(i));
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Text to bar: typed digits move the bar, so the buttons, which read only the bar, send
        // what was typed, up to the cap.
        txtDelay1.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // An empty field is ignored, so deleting all digits leaves the bar where it was.
                if (s.length() > 0) {
                    // Going through BigInteger and taking the min with Integer.MAX_VALUE keeps a
                    // long entry from overflowing int; for example "99999999999" becomes
                    // 2147483647, and the check below then sets the bar to 128.
                    int num = new BigInteger(s.toString()).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                    // The field may show any number, but it never moves the bar above 128.
                    if (num > 128) {
                        seekBarDelay1.setProgress(128);
                    } else
                        seekBarDelay1.setProgress(num);
                }
            }
        });
        // Same text-to-bar watcher and 128 cap for the second delay.
        txtDelay2.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() > 0) {
                    int num = new BigInteger(s.toString()).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                    if (num > 128) {
                        seekBarDelay2.setProgress(128);
                    } else
                        seekBarDelay2.setProgress(num);
                }
            }
        });
        // Same text-to-bar watcher and 128 cap for resolution.
        txtResu.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() > 0) {
                    int num = new BigInteger(s.toString()).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                    if (num > 128) {
                        seekBarResu.setProgress(128);
                    } else
                        seekBarResu.setProgress(num);
                }
            }
        });
        // Same text-to-bar watcher and 128 cap for the ink amount.
        txtDpi.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() > 0) {
                    int num = new BigInteger(s.toString()).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                    if (num > 128) {
                        seekBarDpi.setProgress(128);
                    } else
                        seekBarDpi.setProgress(num);
                }
            }
        });
        // Same text-to-bar watcher and 128 cap for the print count.
        txtCounter.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() > 0) {
                    int num = new BigInteger(s.toString()).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                    if (num > 128) {
                        seekBarCounter.setProgress(128);
                    } else
                        seekBarCounter.setProgress(num);
                }
            }
        });

        // Sends "l", then "C" 1000 ms later, without holding the UI thread in between.
        btnL.setOnClickListener(view -> {
            ((TerminalActivity) getActivity()).send("l");
            // The delayed step checks getActivity() again because the fragment may have left its
            // activity during that second.
            new Handler().postDelayed(() -> {
                if (getActivity() != null) ((TerminalActivity) getActivity()).send("C");
            }, 1000);
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        // Single-letter command with no value attached.
        btnA.setOnClickListener(view -> {
            ((TerminalActivity) getActivity()).send("u");
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        btnFirstDelay.setOnClickListener(view -> {
            int val1 = seekBarDelay1.getProgress();
            // The progress becomes one char with that code, so the message is always two
            // characters; progress 5 sends "l" followed by the char with code 5, not the digit
            // "5".
            char last = (char) val1;
            Log.d("Value", "" + last);
            String msg = "l" + last;
            ((TerminalActivity) getActivity()).send(msg);
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        // Same two-character encoding, with prefix "R" and the second delay bar.
        btnSecondDelay.setOnClickListener(view -> {
            int val2 = seekBarDelay2.getProgress();
            char last = (char) val2;
            String msg = "R" + last;
            ((TerminalActivity) getActivity()).send(msg);
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        btnCounter.setOnClickListener(view -> {
            int val3 = seekBarCounter.getProgress();
            char last = (char) val3;
            // Logs the encoded char next to the number it came from, since the char alone may not
            // print visibly.
            Log.d("Value", String.valueOf(last) + "  " + val3);
            // Same two-character encoding, with prefix "r" and the count bar.
            String msg = "r" + String.valueOf(last);
            ((TerminalActivity) getActivity()).send(msg);

            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        btnResu.setOnClickListener(view -> {
            int val4 = seekBarResu.getProgress();
            char last = (char) val4;
            // Records the sent resolution progress in the field as well as sending it.
            resuProgress = val4;
            String msg = "B" + last;
            ((TerminalActivity) getActivity()).send(msg);
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        btnDpi.setOnClickListener(view -> {
            int val5 = seekBarDpi.getProgress();
            char last = (char) val5;
            // Same two-character encoding, with prefix "q" and the ink amount bar.
            String msg = "q" + last;
            ((TerminalActivity) getActivity()).send(msg);
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });

        btnSetDate.setOnClickListener(view -> {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Eight digits of year, month and day in the device's default time zone, so the whole
            // message is nine characters.
            String currentDateandTime = sdf.format(new Date());
            String msg = "d" + currentDateandTime;
            ((TerminalActivity) getActivity()).send(msg);
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        btnSetTime.setOnClickListener(view -> {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
            // Six digits of 24-hour hour, minute and second in the device's default time zone,
            // giving a seven-character message.
            String currentDateandTime = sdf.format(new Date());
            String msg = "t" + currentDateandTime;
            ((TerminalActivity) getActivity()).send(msg);
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        // The two direction buttons send single letters, "h" from btnLtr and "H" from btnRtl, with
        // no value.
        btnLtr.setOnClickListener(view -> {
            ((TerminalActivity) getActivity()).send("h");
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        btnRtl.setOnClickListener(view -> {
            ((TerminalActivity) getActivity()).send("H");
            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        });
        btnSetCounter.setOnClickListener(view -> {
            // Dialog holding one number field; only the positive button is set, and tapping
            // outside or pressing back closes it without sending.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("تنظیم شمارنده");
            alertDialog.setMessage("لطفا مقدار شماره را وارد کنید:");
            final EditText input = new EditText(getActivity());
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes any keyboard left open by the settings fields before the dialog appears.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            alertDialog.setView(input);
            alertDialog.setCancelable(true);
            // Builds "c" + length field + text. The length is left-padded with zeros to four
            // characters for lengths 1 to 99. For example, "42" sends "c000242" and a 12-character
            // entry sends "c0012" followed by the text. Empty input sends "c0000". Lengths of 100
            // or more get no padding.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "تایید",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A confirmation with nothing typed still sends a counter command.
                            m_Text = input.getText().toString();
                            String finalmsg;
                            String zeroPadding = "";
                            int charcount = 0;
                            // number of digits in the text length, used to left-pad the length field
                            int n = m_Text.length();
                            // With n = 0 the loop does not run and charcount stays 0; with a
                            // length of 42 it runs twice and gives 2.
                            while (n != 0) {
                                n /= 10;
                                ++charcount;
                            }
                            // A charcount of 3 or more matches no case, so zeroPadding stays "".
                            switch (charcount) {
                                case 0:
                                    zeroPadding = "000";
                                    break;
                                case 1:
                                    zeroPadding = "000";
                                    break;
                                case 2:
                                    zeroPadding = "00";
                                    break;
                            }
                            finalmsg = "c" + zeroPadding;
                            // The length is written in decimal after the padding, then the text
                            // itself follows.
                            finalmsg += String.valueOf(m_Text.length());
                            finalmsg += m_Text;
                            ((TerminalActivity) getActivity()).send(finalmsg);
                            ((TerminalActivity) requireActivity()).removeListener(receiveListener);
                            // Hides the keyboard again after confirmation; it uses the fragment's
                            // view, so the fragment must still have one at that point.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        }
                    });
            // show() comes first because the dialog builds its title, message and button views
            // when it is shown, and the lookups below need them.
            alertDialog.show();
            TextView textView = alertDialog.getWindow().findViewById(android.R.id.message);
            TextView alertTitle = alertDialog.getWindow().findViewById(R.id.alertTitle);
            Button button1 = alertDialog.getWindow().findViewById(android.R.id.button1);
            // button2 is the negative-button slot.
            Button button2 = alertDialog.getWindow().findViewById(android.R.id.button2);

            // The message and title are aligned to the text start, and the confirm button's text
            // is centered.
            textView.setTypeface(typeface);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            alertTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            alertTitle.setTypeface(typeface);
            button1.setTypeface(typeface);
            button1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            button2.setTypeface(typeface);
        });

        // Initial values are set after the listeners are attached, so each setText also runs its
        // watcher and moves the bar, and the following setProgress leaves bar and text both at 1.
        txtDpi.setText("1");
        seekBarDpi.setProgress(1);
        txtCounter.setText("1");
        seekBarCounter.setProgress(1);
        txtDelay2.setText("1");
        seekBarDelay2.setProgress(1);
        txtDelay1.setText("1");
        seekBarDelay1.setProgress(1);
        txtResu.setText("1");
        seekBarResu.setProgress(1);

        return v;
    }

    /**
     * Only passes through to the superclass.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only passes through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        Log.i("BLE", "FRAGMENT GOT FUCKED");
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        Log.i("BLE", "FRAGMENT GOT PAUSED");
    }

    @Override
    public void onStop() {
        super.onStop();
        ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        Log.i("BLE", "FRAGMENT GOT STOPPED");

    }
}
