/*
 * Lets the user compose a 240x154 label from text stickers, logo stickers and a picked background.
 * It then converts the composed bitmap with BitmapConvertor into an int array and streams it to a
 * device through TerminalActivity.send. onCreateView must run first: it builds the views, both
 * progress dialogs and every click handler, and registers an observer on
 * SharedViewModelTerminalActivity. After a convert sets imageData and flagconvert, the observer
 * sends one 500-value chunk per incoming "$" message, and "k" or "p" ends the transfer and rewinds
 * currentIndex to 1. The same observer drives the save dialog from "w", "%" and "v" messages,
 * sharing imageData, currentIndex, flagconvert, progressState and saveState with the click
 * handlers.
 */
package com.tallaren.simple_bluetooth_terminal;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * View references are reassigned each time onCreateView runs. Fields initialised only at
 * declaration, such as expireDateCounter, exFont, prFont and sticker, keep their values when a new
 * view is built.
 */
public class ImageModeFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings; onCreate copies them into mParam1 and
     * mParam2, which nothing else in this class reads.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1 loads the
     * background into img, 2 turns the picked image into a logo sticker.
     */
    private static int RESULT_LOAD_IMAGE = 1,RESULT_LOAD_STICKER=2;
    ImageButton btnIncDateFontExpire,btnDecDateFontExpire,btnIncDateFontProduce,btnDecDateFontProduce;
    ImageButton btnNewSpace,btnAddSticker,btnBold,btnItalic,btnIncFont;
    Button btnSetSlot,btnSaveInSlot,btnSend,btnsender,btnConvert,btnSendImage,btnOpenDraw,btnSave,
            btnAddImage,setFont,btnAddExpire,btnDecExpire,btnAddDate;
     EditText txt;
    ImageView img;
    Drawable addedLogo;
     Typeface typeface;
    private String mParam1;
    private String mParam2;
    ConstraintLayout animator,slotLayout;
    Float textSize;
    Spinner fontSpinner,saveSlotSpinner;
    String[] fonts;
    /**
     * The text sticker created last by btnAddSticker; the font, bold, italic and size buttons all
     * act on it, and it stays null until the first non-empty text is added.
     */
    TextSticker sticker;
    TextView tvExCount,tvExFont,tvPrFont;
    SharedViewModelTerminalActivity viewModel;
    StickerView stickerView;
    ProgressDialog dialog;
    ProgressDialog saveDialog;
    String msg = "";
    OnRecieveData receiveListener;
    /**
     * flagconvert is set by btnConvert and btnSend once imageData exists and cleared by a "p"
     * message; the "$" branch sends nothing while it is false.
     */
    Boolean flag = false, flagconvert = false;
    /**
     * currentIndex is the next imageData index the "$" branch sends. expireDateCounter starts at
     * 100 and has no bounds, while exFont and prFont start at 0 but their buttons keep them
     * between 1 and 8 once pressed.
     */
    int expireDateCounter=100,exFont=0,currentIndex =1,prFont=0;
    /**
     * Output of BitmapConvertor.convert for the last 240x154 bitmap; the "$" branch reads it from
     * index 1 up to index 5280.
     */
    int[] imageData;
    ArrayList<String> list = new ArrayList<>();
    /**
     * viewmodelList gets every view model message; neither it nor list is cleared or read anywhere
     * in this class.
     */
    ArrayList<String> viewmodelList = new ArrayList<>();
    int selectedFont = 0,selectedSlot=0;
    /**
     * progressState is 0 until the first "$" of a transfer shows the send dialog, and "k" or "p"
     * sets it back to 0; saveState counts "%" messages from 0 up to 100.
     */
    int progressState = 0,saveState=0;
    int boldcnt=0,italiccnt=0;
    /**
     * Both flags are set true for each new text sticker and cleared once that style is applied, so
     * a second tap of bold or italic only shows a toast until another sticker is added.
     */
    boolean isBold=false,isItalic=false;
    public ImageModeFragment() {
        // Required empty public constructor
    }
    /**
     * Packs the two strings into the argument bundle, which the system hands back to onCreate when
     * it recreates the fragment.
     */
    public static ImageModeFragment newInstance(String param1, String param2) {
        ImageModeFragment fragment = new ImageModeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }
    /**
     * Inflates the layout, then wires the raw-message listener, the view model observer, the two
     * progress dialogs, the spinners and every button handler before returning the view; a new
     * view repeats all of this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
          View v = inflater.inflate(R.layout.fragment_image_mode, container, false);
        // Chunked sending reads imageData from index 1, so index 0 is never sent.
        currentIndex = 1;
        receiveListener = new OnRecieveData() {
            @Override
            public void onDataRecive(String data) {
                list.add(data);
            }
        };
        // receiveListener collects raw messages into list. It is removed in onPause, onStop and
        // onDestroy but added again only here, so after a pause without a new view, list receives
        // nothing.
        if (getActivity() != null) ((TerminalActivity) getActivity()).setOnRecieveListener(receiveListener);


        // The view model comes from the activity's scope, so this observer receives the same
        // messages the activity posts for any fragment.
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModelTerminalActivity.class);
        // The fragment's view is the lifecycle owner, so a new view does not add a second
        // observer. The callback uses dialog and saveDialog, which are assigned just below.
        viewModel.getData().observe(getViewLifecycleOwner(), data -> {
            viewmodelList.add(data);
            // Failure: clears flagconvert so later "$" messages are ignored until the next
            // convert, and rewinds currentIndex and progressState so a retry starts at
            // imageData[1] with a fresh dialog.
            if(data.contains("p")) {
                    Toast.makeText(getActivity(), "خطا در ارسال تصویر!!!", Toast.LENGTH_SHORT).show();
                    Log.i("progress", "image not sent");
                    flagconvert = false;
                currentIndex = 1;
                progressState =0;
                dialog.dismiss();
                dialog.setProgress(0);
                }else if(data.contains("w")){
                    // The device has begun saving: saveDialog is shown from zero, and later "%"
                    // messages advance it.
                    saveDialog.show();
                    saveDialog.setProgress(0);
                    Toast.makeText(getActivity(), "در حال ذخیره در حافظه!", Toast.LENGTH_SHORT).show();
            }else if(data.contains("v")){
                    // Save finished: the dialog is hidden and saveState reset so the next save
                    // counts from 0.
                    saveDialog.dismiss();
                    Toast.makeText(getActivity(), "تصویر در حافظه ذخیره شده!", Toast.LENGTH_SHORT).show();
                saveState =0;
                saveDialog.setProgress(0);
            }else if(data.contains("%")){
                    // Each "%" adds one step up to 100, and the 101st resets to 0. For example,
                    // saveState 99 becomes 100 on the next "%", and the one after that finds 100,
                    // fails the test and zeroes both counter and bar.
                    if(saveState<100) {
                        saveState++;
                        saveDialog.incrementProgressBy(1);
                    }
                    else {
                        saveState =0;
                        saveDialog.setProgress(0);
                    }
            }
            else if(data.contains("k")) {
                // Success: rewinds currentIndex and progressState but leaves flagconvert true, so
                // another "$" would send the same imageData again from index 1.
                Toast.makeText(getActivity(), "تصویر ارسال شد.", Toast.LENGTH_SHORT).show();
                Log.i("progress", "image sent");
                currentIndex =1;
                progressState =0;
                dialog.setProgress(0);
                dialog.dismiss();
            }else if(data.contains("$")&&flagconvert) {
               // Only the first "$" of a transfer shows the dialog and raises its max from 240 to
               // 5500. The bar gains one step per index advanced, so it ends at 5279 when
               // currentIndex reaches 5280.
               if(progressState ==0){
                    dialog.show();
                dialog.setMax(5500);

                   progressState++;}
                String convert ="";
                // Each "$" message sends one chunk of 500 values from imageData, joined with no
                // separator and starting at currentIndex. currentIndex stops advancing at 5280, so
                // after that the chunk repeats imageData[5280] until it holds 500 values. For a
                // 240-wide image, 5280 is 240 columns times 22 values, as in ConvertTheard.
                // Indexes 1 to 5280 therefore take 11 chunks: ten full ones, then 280 new values.
                for(int i = 0;i<500;i++) {
                    convert += String.valueOf(imageData[currentIndex]);
                    if(currentIndex>5500) break;
                    if (currentIndex < 5280) {


                        currentIndex++;

                        dialog.incrementProgressBy(1);
                    }
                }
                    ((TerminalActivity) getActivity()).send(convert);
                Log.i("progress", currentIndex+"/ 5280");
            }
            Log.i("dataFromImageMode",data);
        });
        // The send dialog starts with max 240, one step per column as in ConvertTheard. Both
        // dialogs are non-cancelable, so they close only when an observer branch or ConvertTheard
        // dismisses them.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("درحال ارسال تصویر به دستگاه...");
        dialog.setCancelable(false);
        dialog.setMax(240); // Progress Dialog Max Value
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Max 100 matches the cap on saveState in the "%" branch.
        saveDialog = new ProgressDialog(getActivity());
        saveDialog.setMessage("درحال ذخیره تصویر در دستگاه...");
        saveDialog.setCancelable(false);
        saveDialog.setMax(100); // Progress Dialog Max Value
        saveDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        slotLayout = v.findViewById(R.id.slotLayout);
        animator = v.findViewById(R.id.animator);
        btnSend = v.findViewById(R.id.btnSend);
        btnSend.setEnabled(true);
        btnSendImage = v.findViewById(R.id.btn_send_image);
        // Sends only the letter "u"; any reply arrives through the observer.
        btnSendImage.setOnClickListener(view -> ((TerminalActivity)getActivity()).send("u"));
        saveSlotSpinner = v.findViewById(R.id.saveSpin);
        fontSpinner = v.findViewById(R.id.fontSpin);
        // The order of these names must match cases 0 to 5 of the three typeface switches, since
        // the spinner position becomes selectedFont.
        String[] fonts = { "B Nazanin", "B Yekan","Tahoma Regular","Tahoma Bold","Times New Roman Regular","Times New Roman Bold "};
        // Spinner positions 0 to 4 map to slot numbers 1 to 5 when btnSaveInSlot sends
        // selectedSlot + 1.
        String[] slots = {"تصویر 1","تصویر 2","تصویر 3","تصویر 4","تصویر 5"};
        initspinner(fonts);
        initSaveSpinner(slots);
        btnNewSpace = v.findViewById(R.id.btnNewSpace);
        btnSetSlot = v.findViewById(R.id.btnSetSlot);
        btnSaveInSlot = v.findViewById(R.id.btnSaveFromSpinner);
        btnAddSticker = v.findViewById(R.id.btnAddSticker);
        btnsender = v.findViewById(R.id.btn1);
        btnConvert = v.findViewById(R.id.btncon);
        // textSize is set to 5.0 here and not read elsewhere in this class.
        textSize = 50 / 10f;
        img = v.findViewById(R.id.img);
        // A white 240x154 RGB_565 canvas, the same size get_Resized_Bitmap produces before
        // conversion; btnNewSpace restores it.
        Bitmap b = Bitmap.createBitmap(240, 154, Bitmap.Config.RGB_565);
        b.eraseColor(Color.WHITE);
        img.setImageBitmap(b);
        txt = v.findViewById(R.id.txtStickerText);
        btnBold = v.findViewById(R.id.btnBold);
        btnItalic = v.findViewById(R.id.btnItalic);
        btnIncFont = v.findViewById(R.id.btnIncFont);
        btnAddExpire = v.findViewById(R.id.btnaddexpire);
        btnDecExpire = v.findViewById(R.id.btndecexpire);
        btnDecDateFontExpire = v.findViewById(R.id.btnDesFontEx);
        btnIncDateFontExpire = v.findViewById(R.id.btnIncFontEx);
        btnIncDateFontProduce = v.findViewById(R.id.btnIncFontPR);
        btnDecDateFontProduce = v.findViewById(R.id.btnDecFontPR);
        tvExCount = v.findViewById(R.id.tvExCount);
        tvExFont = v.findViewById(R.id.tvExFont);
        tvPrFont = v.findViewById(R.id.tvPrFont);
        btnAddDate = v.findViewById(R.id.btnAddDate);
        btnSave = v.findViewById(R.id.btnSaveDraw);
        btnAddImage = v.findViewById(R.id.btnAddPhoto);
        btnOpenDraw = v.findViewById(R.id.btnOpenDraw);
        setFont = v.findViewById(R.id.btnSetFont);
        // Style buttons start disabled because sticker is null until the first text sticker is
        // added, which enables them.
        btnItalic.setEnabled(false);
        btnBold.setEnabled(false);
        btnIncFont.setEnabled(false);
        stickerView = v.findViewById(R.id.sticker);
        btnAddSticker.setOnClickListener(view -> {
            // Maps selectedFont to the same typeface as the spinner listener and setFont; any
            // other value falls back to Tahoma Regular.
            switch(selectedFont){
                case 0:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.bnazanin);
                    break;
                case 1:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.byekan);
                    break;
                case 2:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomaregular);
                    break;
                case 3:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomabold);
                    break;
                case 4:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.timesnewromanregular);
                    break;
                case 5:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.timesnewromanbold);
                    break;
                default:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomaregular);
                    break;
            }
            String s = txt.getText().toString();
            // With empty text, sticker keeps pointing to the sticker added last.
            if(s.length()<1) Toast.makeText(getActivity(),"لطفا متن خود را وارد نمایید.",Toast.LENGTH_SHORT).show();
            else {
                sticker = new TextSticker(getActivity());
                sticker.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sticker_transparent_background));
                btnItalic.setEnabled(true);
                btnBold.setEnabled(true);
                btnIncFont.setEnabled(true);
                sticker.setText(s);
                sticker.setTextColor(Color.BLACK);
                // The maximum text size starts at 10 px, and btnIncFont later raises it to 20 px.
                sticker.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
                sticker.setMinTextSize(10);
                stickerView.invalidate();
                sticker.setTypeface(typeface);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();
                stickerView.addSticker(sticker);
                // While unlocked, the current sticker can be restyled. A double tap locks the
                // view, after which bold, italic and size taps only show a toast until another
                // text sticker is added.
                stickerView.setLocked(false);
                // A new sticker may take bold and italic once each.
                isItalic=true;
                isBold=true;
                txt.clearFocus();
                txt.setText("");
                // Clears the field and hides the soft keyboard so the canvas is visible again.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        // Reapplies the chosen typeface to the last text sticker, then removes and re-adds it so
        // the view redraws it. Before any text sticker exists, sticker is null, the call throws,
        // and the empty catch makes the tap do nothing.
        setFont.setOnClickListener(view -> {

            switch(selectedFont){
                case 0:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.bnazanin);
                    break;
                case 1:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.byekan);
                    break;
                case 2:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomaregular);
                    break;
                case 3:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomabold);
                    break;
                case 4:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.timesnewromanregular);
                    break;
                case 5:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.timesnewromanbold);
                    break;
                default:
                    typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomaregular);
                    break;
            }
            try {
                sticker.setTypeface(typeface);
                stickerView.remove(sticker);
                stickerView.addSticker(sticker);
            }catch (Exception e){}
        });
        // Only a double tap has an effect: it locks the sticker view, which blocks the style
        // buttons until a new text sticker unlocks it.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                stickerView.setLocked(true);
            }
        });

        btnItalic.setOnClickListener(view -> {
            if(isItalic){
                if(!stickerView.isLocked()) {
                    // Typeface.defaultFromStyle replaces the chosen font with the default italic
                    // face, so italic drops the spinner's font; resizeText refits the text before
                    // it is re-added.
                    sticker.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    stickerView.remove(sticker);
                    sticker.resizeText();
                    stickerView.addSticker(sticker);
                    isItalic =false;
                }else
                    Toast.makeText(getActivity(),"متنی انتخاب نشده است.",Toast.LENGTH_SHORT ).show();
            }else
                Toast.makeText(getActivity(),"متن انتخاب شده از قبل کج نویس شده است.",Toast.LENGTH_SHORT ).show();

        });

        btnBold.setOnClickListener(view -> {
            if(isBold) {
                if (!stickerView.isLocked()) {
                    // Bold likewise replaces the font, here with the default bold face, and
                    // re-adds the sticker without calling resizeText.
                    sticker.setTypeface(Typeface.DEFAULT_BOLD);
                    stickerView.remove(sticker);
                    stickerView.addSticker(sticker);
                    isBold = false;
                } else
                    Toast.makeText(getActivity(), "متنی انتخاب نشده است.", Toast.LENGTH_SHORT).show();
            }else
                Toast.makeText(getActivity(),"متن انتخاب شده از قبل توپر شده است.",Toast.LENGTH_SHORT ).show();

        });

        // Saves the composition as a 240x154 bitmap named "tallaren" plus a 14-digit timestamp. On
        // API 23 and above without WRITE_EXTERNAL_STORAGE it only requests the permission, so the
        // user must tap again after granting it. Below API 23 the permission is granted at
        // install, and the save runs directly.
        btnSave.setOnClickListener(view -> {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Bitmap bm = stickerView.createBitmap();
                    Log.d("size",String.valueOf(bm.getHeight()));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String currentDateandTime = sdf.format(new Date());
                    try {
                        // Arguments are height then width, so this yields 240 wide by 154 high
                        // whatever the view size, stretching rather than keeping aspect ratio.
                        Bitmap m = get_Resized_Bitmap(bm,154,240);
                        ((TerminalActivity) getActivity()).saveImage(m, "tallaren" + currentDateandTime);
                        Toast.makeText(getActivity(), "طراحی شما با موفقیت ذخیره شده.", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("ddd", e.toString());
                    }
                } else {
                    getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }else {
                Bitmap bm = stickerView.createBitmap();
                Log.d("size", String.valueOf(bm.getHeight()));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String currentDateandTime = sdf.format(new Date());
                try {
                    Bitmap m = get_Resized_Bitmap(bm, 154, 240);
                    ((TerminalActivity) getActivity()).saveImage(m, "tallaren" + currentDateandTime);
                    Toast.makeText(getActivity(), "طراحی شما با موفقیت ذخیره شده.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("ddd", e.toString());
                }
            }
        });
        // Opens a picker for any image type behind the same permission gate as save; the result
        // arrives in onActivityResult under RESULT_LOAD_IMAGE.
        btnOpenDraw.setOnClickListener(view -> {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"), RESULT_LOAD_IMAGE);
                } else {
                    getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(intent, "Select Picture"), RESULT_LOAD_IMAGE);
            }
        });
        btnIncFont.setOnClickListener(view -> {
            if(!stickerView.isLocked()) {
                // Raises the maximum to a fixed 20 px, so a second tap gives the same size as the
                // first.
                sticker.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
                sticker.resizeText();
                stickerView.remove(sticker);
                stickerView.addSticker(sticker);
            }else
                Toast.makeText(getActivity(),"متنی انتخاب نشده است.",Toast.LENGTH_SHORT ).show();
        });
        // Puts the current date as yyyy/MM/dd into the text field; it becomes a sticker only when
        // btnAddSticker is pressed.
        btnAddDate.setOnClickListener(view->{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String currentDateandTime = sdf.format(new Date());
            txt.setText(currentDateandTime);

        });
        // Unlike the background picker, this one checks no permission; the picked image becomes a
        // DrawableSticker in onActivityResult.
        btnAddImage.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select A Logo"),  RESULT_LOAD_STICKER);
        });
        // Starts a new design by removing all stickers and resetting the background to a white
        // 240x154 canvas; imageData and flagconvert keep the last conversion.
        btnNewSpace.setOnClickListener(view ->{
            stickerView.removeAllStickers();
            Bitmap bb = Bitmap.createBitmap(240, 154, Bitmap.Config.RGB_565);
            bb.eraseColor(Color.WHITE);
            img.setImageBitmap(bb);
        });
        btnSetSlot.setOnClickListener(view ->{
            if (slotLayout.getVisibility() == View.VISIBLE) slotLayout.setVisibility(View.GONE);
            else slotLayout.setVisibility(View.VISIBLE);
        });
        btnSaveInSlot.setOnClickListener(view -> {
            // Sets the save bar to 100 before the command; the "w" branch zeroes it when the
            // device starts saving. "s" goes out first, then the calling thread sleeps 500 ms,
            // then the slot number follows. For example, position 2 sends "3".
            saveDialog.setProgress(100);
            ((TerminalActivity) getActivity()).send("s");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((TerminalActivity) getActivity()).send(String.valueOf(selectedSlot+1));

        });

        // Converts the view bitmap scaled to 240x154, as btnSend does. currentIndex is not reset
        // here, so sending continues from wherever it stands.
        btnConvert.setOnClickListener(view ->{
            Bitmap m = get_Resized_Bitmap(stickerView.createBitmap(),154,240);
             // Replaces imageData with the new conversion; flagconvert lets later "$" messages
             // send it.
             imageData = BitmapConvertor.convert(m);
             flagconvert =true;
            Toast.makeText(getActivity(), "Converted", Toast.LENGTH_SHORT).show();

        });

        // Sends "P" without converting, so a transfer uses whatever imageData the last convert
        // left.
        // With no earlier convert, flagconvert is false and "$" messages are ignored.
        btnsender.setOnClickListener(view ->{
            ((TerminalActivity)getActivity()).send("P");
        } );

        // Scales the drawing to 240x154, converts it, then sends "P" after one second. The image
        // data itself goes out only from the "$" branch of the observer, starting at imageData[1].
        btnSend.setOnClickListener(view ->{
            Bitmap m = get_Resized_Bitmap(stickerView.createBitmap(),154,240);
            imageData = BitmapConvertor.convert(m);
            flagconvert =true;
            currentIndex = 1;
            // Waits one second before sending "P"; the getActivity check skips the send if the
            // fragment was detached in the meantime.
            new Handler().postDelayed(()->{
                if (getActivity() != null) ((TerminalActivity) getActivity()).send("P");
            },1000);

        });

        btnAddExpire.setOnClickListener(view ->{
            // No bounds; the pre-increment shows the new value, so the first tap shows 101.
            tvExCount.setText(String.valueOf(++expireDateCounter));
        });
        btnDecExpire.setOnClickListener(view ->{
            tvExCount.setText(String.valueOf(--expireDateCounter));
        });
        btnIncDateFontExpire.setOnClickListener(view ->{
            // Wraps within 1 to 8: at 8 the next tap gives 1, and from the initial 0 the first tap
            // gives 1.
            if(exFont < 8)
            tvExFont.setText(String.valueOf(++exFont));
            else{
                exFont =1;
                tvExFont.setText(String.valueOf(1));
            }
        });
        btnDecDateFontExpire.setOnClickListener(view ->{
            // Wraps the other way: at 1, or at the initial 0, the tap gives 8.
            if(exFont > 1 )
            tvExFont.setText(String.valueOf(--exFont));
            else{
                exFont =8;
                tvExFont.setText(String.valueOf(8));
            }
        });
        // Same 1-to-8 wrap as the expiry font buttons, applied to prFont and tvPrFont.
        btnIncDateFontProduce.setOnClickListener(view ->{
            if(prFont < 8)
                tvPrFont.setText(String.valueOf(++prFont));
            else{
                prFont =1;
                tvPrFont.setText(String.valueOf(1));
            }
        });
        btnDecDateFontProduce.setOnClickListener(view ->{
            if(prFont > 1 )
                tvPrFont.setText(String.valueOf(--prFont));
            else{
                prFont =8;
                tvPrFont.setText(String.valueOf(8));
            }
        });
         return v;
    }//end of onCreateView

    /**
     * Fills fontSpinner with white-background, black-text rows and stores the picked position in
     * selectedFont. It also previews that typeface on the text field. The listener is set before
     * the adapter, so the spinner's first reported selection already updates selectedFont.
     */
    private void initspinner(String[] fonts) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,fonts){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setBackgroundColor(Color.WHITE);
                ((TextView)v).setTextSize(14);
                ((TextView)v).setTextColor(Color.BLACK);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                v.setBackgroundColor(Color.WHITE);

                ((TextView)v).setTextColor(Color.BLACK);
                return v;
            }
        };

        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("item", (String) parent.getItemAtPosition(position));


                selectedFont = position;

                switch(selectedFont){
                    case 0:
                        typeface=ResourcesCompat.getFont(getActivity(),R.font.bnazanin);
                        break;
                    case 1:
                        typeface= ResourcesCompat.getFont(getActivity(),R.font.byekan);
                        break;
                    case 2:
                        typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomaregular);
                        break;
                    case 3:
                        typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomabold);
                        break;
                    case 4:
                        typeface= ResourcesCompat.getFont(getActivity(),R.font.timesnewromanregular);
                        break;
                    case 5:
                        typeface= ResourcesCompat.getFont(getActivity(),R.font.timesnewromanbold);
                        break;
                    default:
                        typeface= ResourcesCompat.getFont(getActivity(),R.font.tahomaregular);
                        break;
                }
                // Only the input field shows the face; stickers get it when added or through
                // setFont.
                txt.setTypeface(typeface);
            }  /** * Called when the selection disappears (for instance, when the touch interaction goes to another widget) */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first font.
                selectedFont=0;
            }
        });
        fontSpinner.setAdapter(adapter);

    }

    /**
     * Uses the same styled adapter for the five save slots; only the selected position is kept, in
     * selectedSlot.
     */
    private void initSaveSpinner(String[] slots) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,slots){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setBackgroundColor(Color.WHITE);
                ((TextView)v).setTextSize(14);
                ((TextView)v).setTextColor(Color.BLACK);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                v.setBackgroundColor(Color.WHITE);

                ((TextView)v).setTextColor(Color.BLACK);
                return v;
            }
        };

        saveSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("item", (String) parent.getItemAtPosition(position));


                selectedSlot = position;

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedSlot=0;
            }
        });
        saveSlotSpinner.setAdapter(adapter);

    }




    /**
     * Scale the image to fit within the given bounds, keeping its aspect ratio
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        // With a non-positive bound the image is returned unscaled. Otherwise the side that
        // reaches its bound first fixes the size: 600x300 into 240x240 has ratio 2.0 against 1.0,
        // so width stays 240 and height becomes 240 / 2.0 = 120.
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) (maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) (maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    /**
     * check that all the given permissions are granted
     */
    private boolean hasPermissions(Context context, String... PERMISSIONS) {
        // Returns true when context or the list is null, and false at the first permission not
        // granted.
        if (context != null && PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scales width and height independently to exactly newWidth by newHeight, so aspect ratio is
     * not kept. For example, 480x200 gets scales 0.5 and 0.77 and becomes 240x154. Height comes
     * before width in the parameters, and filtering is off.
     */
    public Bitmap get_Resized_Bitmap(Bitmap bmp, int newHeight, int newWidth) {
        int width = bmp.getWidth();

        int height = bmp.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RESULT_LOAD_IMAGE) {
                //getting the image Uri
                Uri fullPhotoUri = data.getData();
                //setting image to ImageView
                img.setImageURI(fullPhotoUri);
            }else if(requestCode == RESULT_LOAD_STICKER){
                Uri fullPhotoUri = data.getData();
                // Opens the picked content and decodes it into a Drawable, with try-with-resources
                // closing the stream. An IOException falls back to a bundled drawable, so a
                // sticker is still added.
                try (InputStream inputStream = getActivity().getContentResolver().openInputStream(fullPhotoUri)) {
                     addedLogo = Drawable.createFromStream(inputStream, fullPhotoUri.toString());

                } catch (IOException e) {
                    addedLogo =getResources().getDrawable(R.drawable.boldic);
                }
                DrawableSticker addedLogoSticker = new DrawableSticker(addedLogo);
                stickerView.addSticker(addedLogoSticker);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        Log.i("BLE","FRAGMENT GOT FUCKED");
    }

    @Override
    public void onPause() {
        // Runs before onStop and onDestroy, so this is where the listener is first removed; the
        // later removals repeat it.
        super.onPause();
        ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        Log.i("BLE","FRAGMENT GOT PAUSED");
    }

    @Override
    public void onStop() {
        super.onStop();
        ((TerminalActivity) requireActivity()).removeListener(receiveListener);
        Log.i("BLE","FRAGMENT GOT STOPPED");
    }
    /**
     * Sends the image one value at a time rather than in chunks: 22 values for each column of the
     * scaled bitmap, read from imageData[1] on. A 240-wide image therefore sends imageData[1]
     * through imageData[5280]. Progress is advanced from this worker thread, and the dialog is
     * dismissed on the UI thread at the end.
     */
    class ConvertTheard extends Thread {

        /**
         * The source bitmap; run scales it to 240x154 itself.
         */
        Bitmap bitmap;

        ConvertTheard(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
        @Override
        public void run() {
            // converts the image and sends it value by value
            Bitmap m = get_Resized_Bitmap(bitmap,154,240);
            Log.d(TAG, "bitmap: "+ m.getWidth()+"        "+m.getHeight());
            // This local array hides the field, so the thread sends its own conversion and leaves
            // the field imageData and currentIndex untouched.
            int[] imageData = BitmapConvertor.convert(m);
            // Index 0 of imageData is skipped here, as in the "$" branch.
            int ip = 1;
            String convert = "";
            int j;
            // For width 240 the outer loop runs 240 times and the inner 22, sending 5280 values
            // and adding one progress step per column, which fills the dialog's initial max of
            // 240.
            for (int i = 0; i < m.getWidth(); i++) {

                dialog.incrementProgressBy(1);
                for ( j = 1; j <= 22; j++) {
                    ((TerminalActivity) getActivity()).send(String.valueOf(imageData[ip]));
                    // Alongside the sends, a comma-separated copy of every value is built, ending
                    // with a trailing comma.
                    convert += String.valueOf(imageData[ip]) + ",";
                    ip++;

                }
            }
            if (m.getWidth() < 10) {
                String s = "00" + String.valueOf(m.getWidth()) + "," + convert;
            } else if (m.getWidth() < 100) {
                String s = m.getWidth() + '0' + ',' + convert;
            } else if (m.getWidth() < 1000) {
                String s = m.getWidth() + ',' + convert;
            }
            Log.d(TAG, "imageData: " + Arrays.toString(imageData));
            Log.d(TAG, "convert: " +imageData[1]);
            // Dismissal and reset are posted to the UI thread after the last value has been sent.
            getActivity().runOnUiThread(() -> {
                dialog.dismiss();
                dialog.setProgress(0);
            });

        }

    }
}
