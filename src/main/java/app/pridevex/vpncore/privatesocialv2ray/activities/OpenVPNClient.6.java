package app.pridevex.vpncore.privatesocialv2ray.activities;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.privatesocialv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearInView;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import app.pridevex.vpncore.privatesocialv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.v2ray.ang.util.SpeedtestUtil;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.ColorIds;
import unnamed.ConnectionMode;
import unnamed.DrawableIds;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.StringConstants;
import unnamed.StringSpinnerAdapter;
import unnamed.SystemInfo;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.FeatureListener, StringConstants, Logger.FeatureAction, View.OnClickListener {

    public CheckBox rememberCheck;
    public ImageView arrowIcon2;
    public boolean busy = false;
    public RelativeLayout dialogLayout;
    public BottomSheetBehavior bottomSheet;
    public BottomSheetBehavior progressSheet;
    public Spinner modeSpinner, cipherSpinner;
    public TextView dateText;
    public Switch autoSwitch;
    public static boolean isConnecting = false;
    public static boolean autoConnect = false;
    public RotateLoading loadingView;
    public Button connectButton;
    public TextView connectionStatusText, downloadCountText, serverNameText, durationText, latencyLabel, downloadTextView, connectionStateText, connectionTimeText, statusText, headerText, uploadTextView, downloadTotalText;
    public CircleProgressBar progressBar;
    public ImageView arrowIcon, menuIcon, logoImage;
    public LinearInView inView;
    public LinearOutView outView;
    public LinearLayout contentLayout, configPanel;
    public AlertDialog alertDialog;
    public EditText hostInput, portInput;
    public boolean delayedStopPending = false;
    public final Handler handler = new Handler();
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public RecyclerView recyclerView;
    public LogAdapter config;

    public int accentColor;
    public int menuState = 0;
    public Handler uiHandler;


    public final void updateStatus(ConnectionMode status, String detailedState) {
        autoConnect = status.equals(ConnectionMode.CONNECTED);
        statusText.setText(detailedState);
        switch (status)  {

            case CONNECTED:
                statusText.setText(detailedState.toUpperCase());
                statusText.setTextColor(getResources().getColor(ColorIds.connected));
                progressBar.setColor(getResources().getColor(ColorIds.connected));
                loadingView.setColor(getResources().getColor(ColorIds.connected));
                break;

            case IDLE:
                statusText.setTextColor(getResources().getColor(ColorIds.idle));
                loadingView.setColor(getResources().getColor(ColorIds.idle));
                progressBar.setColor(accentColor);
                break;

            case CONNECTING:
                progressBar.setColor(getResources().getColor(ColorIds.connecting));
                loadingView.setColor(getResources().getColor(ColorIds.connecting));
                statusText.setTextColor(getResources().getColor(ColorIds.connecting));
                break;


            case ERROR:
                statusText.setTextColor(getResources().getColor(ColorIds.error));
                progressBar.setColor(getResources().getColor(ColorIds.error));
                loadingView.setColor(getResources().getColor(ColorIds.error));
                break;
        }

        refreshUiState();


        if (autoConnect) {
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                getEditor().putInt(StringDecoder.decode("", ""), 1).apply();
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {

                    addlogInfo(StringDecoder.decode("", "")+
                            getPref().getString(StringDecoder.decode("", ""), "")
                                    .replace("\n", StringDecoder.decode("", "")));


                }
                initBackgroundTask();
                scheduleDelayedStop();
            }
        } else {
            if (detailedState.equals(resString(StringIds.statusDisconnected))) {
                getEditor().putInt(StringDecoder.decode("", ""), 0).apply();

                if (getPref().getBoolean(StringDecoder.decode("", ""), false))
                    reLoad_Configs();

            } else if (detailedState.equals(resString(StringIds.statusError))) {
                SystemInfo.showToast(resString(StringIds.appName), resString(StringIds.statusError));
            }
        }

        if (Logger.isRunning() && !getPref().getString(StringDecoder.decode("", ""), "").isEmpty())
            portInput.setText(StringDecoder.decode("", ""));

    }

    @Override
    public void onStatusChanged(String state, String detailedState, int networkType, ConnectionMode status) {

        if (status.equals(ConnectionMode.CONNECTED) && getPref().getInt(StringDecoder.decode("", ""), 0) == 0)
            SpeedtestUtil.testConnection(this, status.equals(ConnectionMode.CONNECTED));

        uiHandler.post(() -> updateStatus(status, state));
    }


    public final void restartToLogin(boolean status) {
        getEditor().putBoolean(StringConstants.PREF_SESSION_FLAG, status);
        getEditor().apply();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing())
                    getDialog(OpenVPNClient.this).dismiss();

                startActivity(new Intent(OpenVPNClient.this, LoginActivity.class));
                finish();
            }
        }, 3000);
    }

    public final void applyThemeColor(int accentColor){
        headerText.setTextColor(getConfig().getTextColor());
        downloadCountText.setTextColor(getConfig().getTextColor());
        durationText.setTextColor(getConfig().getTextColor());
        ((TextView) findViewById(ViewIds.titleLabel)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.subtitleLabel)).setTextColor(getConfig().getTextColor());

        findViewById(ViewIds.accentStrip).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.cipherFrame).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.modeFrame).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.modeBackground).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.panelBackgroundDark : DrawableIds.panelBackgroundLight);
        findViewById(ViewIds.cipherBackground).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.panelBackgroundDark : DrawableIds.panelBackgroundLight);
        findViewById(ViewIds.usernameCard).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.cardBackgroundDark : DrawableIds.cardBackgroundLight);
        findViewById(ViewIds.passwordCard).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.cardBackgroundDark : DrawableIds.cardBackgroundLight);
        findViewById(ViewIds.sheetHeader).setBackgroundColor( getConfig().isDarkTheme() ? getResources().getColor(ColorIds.panelDark) : getResources().getColor(ColorIds.panelLight));
        findViewById(ViewIds.connectButtonBackground).setBackgroundTintList(ColorStateList.valueOf( getConfig().isDarkTheme() ? getResources().getColor(ColorIds.buttonDark) :getResources().getColor(ColorIds.buttonLight)));
        findViewById(ViewIds.connectButtonRing).setBackgroundTintList(ColorStateList.valueOf(autoConnect ? getResources().getColor(ColorIds.connected) : accentColor));
        progressBar.setColor(autoConnect ? getResources().getColor(ColorIds.connected) : accentColor);
        loadingView.setColor(autoConnect ? getResources().getColor(ColorIds.connected) : accentColor);


        findViewById(ViewIds.modeAccent).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.cipherAccent).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.bottomAccent).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.usernameAction).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.passwordToggle).setBackgroundTintList(ColorStateList.valueOf(accentColor));

        ((TextView) findViewById(ViewIds.modeLabel)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.cipherHint)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.modeHint)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.cipherLabel)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.cipherCaption)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.modeCaption)).setTextColor(accentColor);
        connectionStateText.setTextColor(accentColor);
        menuIcon.setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.modeLabel).setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.cipherLabel).setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.cipherCaption).setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.modeCaption).setBackgroundColor(getConfig().getBackgroundColor());
        ((ImageView) findViewById(ViewIds.modeIcon)).setColorFilter(getConfig().getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(ViewIds.cipherIcon)).setColorFilter(getConfig().getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(ViewIds.usernameActionIcon)).setColorFilter(accentColor);
        ((ImageView) findViewById(ViewIds.passwordToggleIcon)).setColorFilter(accentColor);
        findViewById(ViewIds.connectBase).setBackgroundTintList(ColorStateList.valueOf(getConfig().getBackgroundColor()));


        ((ImageView) findViewById(ViewIds.drawerButton)).setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        arrowIcon2.setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        menuIcon.setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        logoImage.setColorFilter(getConfig().isDarkTheme() ? Color.WHITE :Color.BLACK, PorterDuff.Mode.SRC_IN);

        recyclerView.setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.sheetBody).setBackgroundColor(getConfig().getSheetColor());
        arrowIcon.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);

        try {
            navigationView.c(0).findViewById(ViewIds.navHeaderBackground).setBackgroundColor(accentColor);
            navigationView.setItemTextColor(ColorStateList.valueOf(getConfig().getTextColor()));
            navigationView.setItemIconTintList(ColorStateList.valueOf(accentColor));
            navigationView.setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.drawerBackgroundDark : DrawableIds.drawerBackgroundLight);
        } catch (Exception ignore) {
        }

    }



   public boolean isDrawerOpen() {
        if (drawerLayout.A(GravityCompat.START))
            return true;
        else
            return false;
    }



    public final void initViews () {
        menuIcon = findViewById(ViewIds.menuIcon);
        setupNavigationDrawer();
        downloadTextView = findViewById(ViewIds.downloadText);
        uploadTextView = findViewById(ViewIds.uploadText);
        contentLayout = findViewById(ViewIds.contentLayout);
        configPanel = findViewById(ViewIds.configPanel);
        loadingView = findViewById(ViewIds.loadingView);
        connectButton = findViewById(ViewIds.connectButton);
        progressBar = findViewById(ViewIds.progressBar);
        connectionStateText = findViewById(ViewIds.connectionStateText);
        downloadCountText = findViewById(ViewIds.downloadCountText);
        durationText = findViewById(ViewIds.durationText);
        statusText = findViewById(ViewIds.statusText);
        serverNameText = findViewById(ViewIds.serverNameText);
        alertDialog = new AlertDialog.Builder(this).a();
        hostInput = findViewById(ViewIds.hostInput);
        portInput = findViewById(ViewIds.portInput);
        inView = new LinearInView(this);
        outView = new LinearOutView(this);
        inView = findViewById(ViewIds.inView);
        outView = findViewById(ViewIds.outView);
        connectionTimeText = findViewById(ViewIds.connectionTimeText);
        connectionStatusText = findViewById(ViewIds.connectionStatusText);
        dateText = findViewById(ViewIds.dateText);
        autoSwitch = findViewById(ViewIds.autoSwitch);
        latencyLabel = findViewById(ViewIds.latencyLabel);
        downloadTotalText = findViewById(ViewIds.downloadTotalText);

        downloadTotalText.setTextSize(COMPLEX_UNIT_DIP, 8f);
        latencyLabel.setTextSize(COMPLEX_UNIT_DIP, 8f);

        dateText.setTextSize(COMPLEX_UNIT_DIP, 10f);
        ((TextView) findViewById(ViewIds.ipLabel)).setTextSize(COMPLEX_UNIT_DIP, 7f);
        connectionTimeText.setTextSize(COMPLEX_UNIT_DIP, 8f);
        connectionStatusText.setTextSize(COMPLEX_UNIT_DIP, 8f);
        statusText.setTextSize(COMPLEX_UNIT_DIP, 13f);
        connectionStateText.setTextSize(COMPLEX_UNIT_DIP, 20f);
        downloadCountText.setTextSize(COMPLEX_UNIT_DIP, 8f);
        durationText.setTextSize(COMPLEX_UNIT_DIP, 8f);

        hostInput.setText(getPref().getString(StringDecoder.decode("", ""), ""));
        hostInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String newText = getUsernameEdit(OpenVPNClient.this).getText().toString().trim();
                getEditor().putString(StringDecoder.decode("", ""), newText).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        portInput.setText(getPref().getString(StringDecoder.decode("", ""), ""));

        portInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String newText = getPasswordEdit(OpenVPNClient.this).getText().toString().trim();
                if (!newText.equals(StringDecoder.decode("", ""))) {
                    getEditor().putString(StringDecoder.decode("", ""), newText).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(ViewIds.passwordToggle).setOnClickListener(v -> togglePasswordVisibility(v));



        recyclerView = findViewById(ViewIds.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        config = new LogAdapter(llm, this);
        recyclerView.setAdapter(config);
        recyclerView.setLayoutManager(llm);
        View bs = findViewById(ViewIds.bottomSheet);
        View ps = findViewById(ViewIds.progressSheet);
        arrowIcon = findViewById(ViewIds.arrowIcon);
        bottomSheet = BottomSheetBehavior.from(bs);
        progressSheet = BottomSheetBehavior.from(ps);
        progressSheet.S(BottomSheetBehavior.STATE_HIDDEN);
        logoImage = findViewById(ViewIds.logoImage);
        arrowIcon2 = findViewById(ViewIds.overflowIcon);
        arrowIcon2.setOnClickListener(v -> showOverflowMenu(v));
        findViewById(ViewIds.sheetHeader).setOnClickListener(v -> toggleSheet(v));

        modeSpinner = findViewById(ViewIds.modeSpinner);
        cipherSpinner = findViewById(ViewIds.cipherSpinner);
        modeSpinner.setAdapter(new StringSpinnerAdapter(this, StringConstants.MODE_OPTIONS));
        cipherSpinner.setAdapter(new StringSpinnerAdapter(this, StringConstants.CIPHER_OPTIONS));

        modeSpinner.setSelection(getPref().getInt(StringConstants.PREF_MODE_INDEX, 0));
        cipherSpinner.setSelection(getPref().getInt(StringConstants.PREF_CIPHER_INDEX, 0));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getEditor().putInt(StringConstants.PREF_MODE_INDEX, i).apply();
                applySelection(OpenVPNClient.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        cipherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getEditor().putInt(StringConstants.PREF_CIPHER_INDEX, i).apply();
                applySelection(OpenVPNClient.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        bottomSheet.N(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    getIconImage(OpenVPNClient.this).animate().setDuration(200L).rotation(0);
                } else if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    getIconImage(OpenVPNClient.this).animate().setDuration(200L).rotation(180);
                    getDataManager(OpenVPNClient.this).refresh();
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
        menuIcon.setOnClickListener(v -> onCancelClicked(v));

        findViewById(ViewIds.drawerButton).setOnClickListener(v -> showSideMenu(v));
    }

    // Always yields 0; the array lookup is only evaluated, not used.
    public final int getDefaultPosition() {
        if(getConfig().getNetworkMode().equals(StringDecoder.decode("", "")))
            return 0;
        networkArrayDragaPosition().length();
        return 0;
    }


}
