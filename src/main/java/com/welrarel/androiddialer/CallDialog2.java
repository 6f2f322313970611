/*
 * Runs the screen for a single SIP call, either incoming or outgoing, from ringing or dialing
 * until the screen closes. onCreate starts and binds SipService. An outgoing call is placed
 * through connectCall as soon as the binding arrives; an incoming call rings until the pad view
 * reports answer or decline through onTrigger. onDialerStateChanged and onSipStatus turn engine
 * states and status strings into timer, status-text and hang-up changes. hangUp writes one call
 * log entry, guarded by canHangUp, and scheduleFinish closes the screen after a short delay,
 * guarded by finishScheduled. The flags connected, incoming, canHangUp and finishScheduled are
 * shared by all of these paths and decide which branch each callback takes.
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.welrarel.auth.ResponseParser;
import com.welrarel.data.CallLogItem;
import com.welrarel.data.ContactPhoto;
import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.simplecall.R;
import com.welrarel.sip.SipBinder;
import com.welrarel.sip.SipEngine;
import com.welrarel.sip.SipService;
import com.welrarel.utils.CommonUtils;
import com.welrarel.utils.Methods;
import com.welrarel.utils.ReceiverRegistrar;
import com.welrarel.utils.ScreenLockHelper;
import com.welrarel.widgets.Dialpad;
import com.welrarel.widgets.WelrarelPadView;

import java.io.IOException;

/**
 * Acts as the listener for several sources: button clicks, the DTMF toggle, dialpad keys and the
 * incoming-call pad's triggers.
 */
public class CallDialog2 extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        Dialpad.OnDialKeyListener, WelrarelPadView.OnTriggerListener {

    public Chronometer callTimer;
    /**
     * Looked up with the same view id as callTimer, so both fields point at one Chronometer.
     */
    public Chronometer hiddenCallTimer;
    SipService sipService = null;

    /**
     * Set by connectCall and by STATE_CONNECTED, and cleared at the end of hangUp; it gates DTMF
     * sending, volume-key handling and the hang-ups triggered by status strings.
     */
    boolean connected;

    /**
     * Read once from the intent extra in onCreate and never changed afterwards; it picks the
     * ringing layout and the call log type.
     */
    boolean incoming;
    private AudioManager audioManager;
    /**
     * Both saved modes are captured when the speaker toggle turns the speakerphone on, and
     * restored when it turns it off.
     */
    private int savedAudioMode;
    private int savedRingerMode;
    private boolean speakerOn;
    private ToggleButton speakerButton;
    private ToggleButton muteButton;
    /**
     * True only after STATE_CONNECTED starts callTimer; hangUp measures a duration only in that
     * case, otherwise it logs 0.
     */
    private boolean chronometerRunning;
    private String dialedNumber;
    private ContactPhoto callerInfo;
    private ToggleButton dtmfButton;
    private Dialpad dialpad;
    private MediaPlayer ringtonePlayer;

    private MediaPlayer waitingTonePlayer;

    /**
     * For an incoming call this is first set in onCreate and overwritten by connectCall if the
     * call is answered, so a missed call logs its ring time and an answered call logs its answer
     * time.
     */
    private long callStartTime;
    private WelrarelDatabaseHelper callLogStore;
    /**
     * Set only when the user declines a ringing call, so the log entry becomes incoming with
     * duration 0 rather than missed.
     */
    private boolean userHungUp;
    private ScreenLockHelper screenLockHelper;
    WelrarelPadView padView;
    Vibrator vibrator;
    private Thread vibrateThread;
    private Thread uiUpdateThread;
    public ImageButton clearCallButton;
    TextView callStatus;
    Thread callEndThread;
    private Handler handler;
    private ReceiverRegistrar stateReceivers;
    private ToggleButton bluetoothButton;

    /**
     * Matched as a substring of engine status strings in onSipStatus.
     */
    private final String callLimitMessage = "CALL LIMIT EXCEED";

    // ringer mode saved while the silent mode option is on, -1 if none
    private int ringerModeBeforeSilent = -1;
    /**
     * One-shot guard: the body of hangUp that logs the call and releases audio settings runs at
     * most once per screen.
     */
    private boolean canHangUp = true;
    /**
     * One-shot guard for scheduleFinish, so later calls do not start a second delayed-finish
     * thread.
     */
    private boolean finishScheduled = false;

    /**
     * Kept so that onDestroy can unbind the same connection.
     */
    private ServiceConnection sipConnection;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the call screen appear over the lock screen and dismiss the keyguard,
        // which matters for an incoming call on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.call_dialog_layout2);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        callLogStore = new WelrarelDatabaseHelper(this);

        this.screenLockHelper = new ScreenLockHelper(this);
        stateReceivers = new ReceiverRegistrar(this);
        stateReceivers.register();
        handler = new Handler();

        // The service is started before it is bound so it keeps running after this activity
        // unbinds; with flag 0, bindService does not create the service itself.
        Intent intent = new Intent(this, SipService.class);
        startService(intent);
        bindService(intent, sipConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                sipService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                sipService = ((SipBinder) binder).getService();
                // Binding callbacks arrive on the main thread after onCreate has returned, so the
                // views used by connectCall are already looked up. Only an outgoing call is placed
                // here; an incoming call waits for the pad view's answer trigger.
                if (sipService != null && !incoming) {
                    connectCall();
                }
            }
        }, 0);

        padView = (WelrarelPadView) findViewById(R.id.incomming_pad_view);
        padView.setOnTriggerListener(this);
        padView.setPointsMultiplier(8);

        this.dtmfButton = (ToggleButton) findViewById(R.id.dtmf_btn);
        dtmfButton.setOnCheckedChangeListener(this);

        this.dialpad = (Dialpad) findViewById(R.id.dtmf_pad);
        dialpad.setOnDialKeyListener(this);

        this.clearCallButton = (ImageButton) findViewById(R.id.clearCallButton);
        this.clearCallButton.setOnClickListener(this);

        // The extra key is spelled as the sender writes it.
        this.incoming = this.getIntent().getBooleanExtra("incomming-call", false);
        setIncomingLayout(this.incoming);
        // An incoming call records its arrival time here so that a missed call is logged with that
        // time.
        if (this.incoming) {
            this.callStartTime = System.currentTimeMillis();
        } else {
            // When the waiting tone preference is on, a looping asset plays until
            // releaseWaitingTone runs on STATE_CONNECTED, STATE_RTP, call end or destroy. If the
            // asset cannot be opened, the call goes ahead silently.
            if (AccountPreference.getBooleanPref(this, R.string.waiting_tone_key)) {
                AssetFileDescriptor fileDescriptor = null;
                try {
                    fileDescriptor = getAssets().openFd("waitingtone.mp3");
                } catch (IOException e) {
                }
                if (fileDescriptor != null) {
                    CommonUtils.setAudioMode(audioManager);
                    waitingTonePlayer = new MediaPlayer();
                    try {
                        waitingTonePlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                fileDescriptor.getStartOffset(),
                                fileDescriptor.getLength());
                        waitingTonePlayer.setLooping(true);
                        waitingTonePlayer.prepare();
                        waitingTonePlayer.start();
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        // the player keeps its own copy of the descriptor
                        try {
                            fileDescriptor.close();
                        } catch (IOException e1) {
                        }
                    }
                }
            }
        }
        // Without a number there is nothing to call or show, so the screen closes after the delay
        // in scheduleFinish.
        this.dialedNumber = this.getIntent().getStringExtra("dial-number");
        if (this.dialedNumber != null) {
            this.callerInfo = Methods.loadContactDetails(this.dialedNumber, this,
                    true);
        } else {
            scheduleFinish();
        }

        this.padView.setOnTriggerListener(this);
        this.padView.setPointsMultiplier(8);

        this.clearCallButton = (ImageButton) findViewById(R.id.clearCallButton);
        this.callStatus = (TextView) findViewById(R.id.call_status);

        this.callTimer = (Chronometer) findViewById(R.id.ellapsedTime);
        this.hiddenCallTimer = (Chronometer) this.findViewById(R.id.ellapsedTime);

        this.speakerButton = (ToggleButton) findViewById(R.id.spk_btn);
        speakerButton.setOnClickListener(this);
        this.muteButton = (ToggleButton) findViewById(R.id.mute_btn);
        this.bluetoothButton = (ToggleButton) findViewById(R.id.bt_btn);
        bluetoothButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        this.vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        // The first phone state broadcast installs a CallStateListener with the telephony service;
        // see phoneStateReceiver.
        this.registerReceiver(phoneStateReceiver, new IntentFilter(
                TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Must run last, because it needs callerInfo, padView, vibrator and the other fields set
        // above.
        initializeUI();
    }

    /**
     * Called from several paths (connected, RTP, call end, destroy). If stop throws, for example
     * because the player never started after a failed prepare, it still tries reset and release,
     * and it ignores any further errors.
     */
    private void releaseWaitingTone() {
        if (waitingTonePlayer != null) {
            try {
                waitingTonePlayer.stop();
                waitingTonePlayer.reset();
                waitingTonePlayer.release();
            } catch (Exception e) {
                try {
                    waitingTonePlayer.reset();
                    waitingTonePlayer.release();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Fills the caller details only when contact details were loaded. For an incoming call it also
     * starts the keep-alive thread, the ringtone and vibration chosen by ringer mode, and wakes
     * the screen.
     */
    private void initializeUI() {
        if (this.callerInfo != null) {
            TextView callerNumberTextView = (TextView) findViewById(R.id.caller_number);
            callerNumberTextView.setText(this.callerInfo.getPhoneNumber());

            TextView callerNameTextView = (TextView) findViewById(R.id.caller_name);
            callerNameTextView.setText(this.callerInfo.getDisplayName());

            ImageView callerImageView = (ImageView) findViewById(R.id.contact_img);
            callerImageView.setImageBitmap(callerInfo.getPhoto());

            TextView dialerName = (TextView) findViewById(R.id.dialer_name);
            dialerName.setText(Methods.getAppName(this));

            if (this.incoming) {

                if (this.dialedNumber != null) {
                    Methods.showNotification(this.sipService, "Incoming call", this.dialedNumber);
                }

                if (this.uiUpdateThread != null) {
                    this.uiUpdateThread.interrupt();
                    this.uiUpdateThread = null;
                }
                // Posts a KeepAliveRunnable to the UI thread every 2000 ms until the thread is
                // interrupted, which happens in onTrigger or onDestroy. Any earlier thread is
                // interrupted first so that only one runs.
                this.uiUpdateThread = new Thread() {
                    public void run() {
                        while (true) {
                            runOnUiThread(new KeepAliveRunnable(CallDialog2.this));
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) {
                                break;
                            }
                        }
                    }
                };
                if (uiUpdateThread != null) {
                    uiUpdateThread.start();
                }
                this.audioManager.setMode(AudioManager.MODE_NORMAL);
                if (this.ringtonePlayer != null) {
                    this.ringtonePlayer.stop();
                }
                // Silent mode matches the default branch, so it neither rings nor vibrates.
                // Vibrate mode only vibrates. Normal mode plays the default ringtone and then
                // falls through into the vibrate case.
                switch (this.audioManager.getRingerMode()) {
                    default:
                        break;
                    case AudioManager.RINGER_MODE_NORMAL: {
                        this.ringtonePlayer = MediaPlayer.create(this,
                                Settings.System.DEFAULT_RINGTONE_URI);
                        this.ringtonePlayer.setLooping(true);

                        try {
                            this.ringtonePlayer.prepare();
                        } catch (IllegalStateException e) {
                        } catch (IOException e) {
                        }
                        this.ringtonePlayer.start();
                    }
                    // normal ringer mode also vibrates
                    case AudioManager.RINGER_MODE_VIBRATE: {

                        if (vibrateThread != null) {
                            vibrateThread.interrupt();
                        }

                        // Sleeps 2000 ms and then vibrates for 450 ms, so the first pulse comes
                        // about 2 s after ringing starts and then repeats every 2.45 s or so. An
                        // interrupt from stopRingtone ends the loop.
                        vibrateThread = new Thread() {
                            public void run() {

                                while (true) {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException ex) {
                                        break;
                                    }
                                    vibrator.vibrate(450);
                                }

                            }
                        };

                        vibrateThread.start();

                        break;
                    }
                }
                if (this.screenLockHelper != null) {
                    try {
                        this.screenLockHelper.wakeScreen();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The ringing layout shows the answer/decline pad and hides the in-call button bar; connected
     * calls use the opposite.
     */
    private void setIncomingLayout(boolean ringing) {
        if (ringing) {
            this.padView.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
        } else {
            this.padView.setVisibility(View.GONE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an incoming call is still ringing, the volume and power keys silence it and are
        // consumed, but the call keeps ringing on screen. Once connected, volume keys adjust the
        // Bluetooth SCO stream if the Bluetooth toggle is on, otherwise the voice call stream. All
        // other keys go to the default handling.
        if ((this.incoming && !this.connected)
                && ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                        || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_POWER)) {
            stopRingtone();
            return true;
        } else if (this.connected) {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && this.connected) {
                if (this.bluetoothButton.isChecked()) {
                    this.audioManager.adjustStreamVolume(
                            6, // Bluetooth SCO stream
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                } else {
                    this.audioManager.adjustStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && this.connected) {
                if (this.bluetoothButton.isChecked()) {
                    this.audioManager.adjustStreamVolume(
                            6, // Bluetooth SCO stream
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                } else {
                    this.audioManager.adjustStreamVolume(
                            AudioManager.STREAM_VOICE_CALL,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Back only closes the DTMF pad and restores the button rows. super is never called, so back
     * never leaves the call screen.
     */
    public void onBackPressed() {

        if (this.dtmfButton.isChecked()) {
            this.dtmfButton.setChecked(false);
            findViewById(R.id.dtmf_pad).setVisibility(View.GONE);
            findViewById(R.id.bt1_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bt2_layout).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Interrupting vibrateThread ends its loop on the next sleep. The player is released, so a new
     * one must be created before ringing again.
     */
    private void stopRingtone() {
        if (vibrateThread != null) {
            vibrateThread.interrupt();
        }
        try {
            if (ringtonePlayer != null) {
                if (ringtonePlayer.isPlaying()) {
                    ringtonePlayer.stop();
                }
                ringtonePlayer.reset();
                ringtonePlayer.release();
            }
        } catch (Exception e) {
            try {
                ringtonePlayer.reset();
                ringtonePlayer.release();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Marks the call as connected before the engine confirms it. The timer is reset to zero but
     * stays stopped until STATE_CONNECTED starts it. If the silent mode preference is on, the
     * current ringer mode is saved for hangUp to restore. If A2DP audio is active, Bluetooth SCO
     * is turned on and the toggle is checked. Without a bound service, the screen just schedules
     * its close.
     */
    final void connectCall() {
        this.screenLockHelper.setCallActive(true);
        this.callStartTime = System.currentTimeMillis();
        this.connected = true;

        if (AccountPreference.getBooleanPref(CallDialog2.this, R.string.silent_mode_key)) {
            ringerModeBeforeSilent = audioManager.getRingerMode();
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        this.callTimer.setBase(SystemClock.elapsedRealtime());
        this.callTimer.stop();
        this.chronometerRunning = false;
        if (this.incoming) {
            this.callStatus.setText("Connected");
        } else {
            this.callStatus.setText("Call in progress..");
        }
        this.muteButton.setChecked(false);
        this.speakerButton.setChecked(this.audioManager.isSpeakerphoneOn());
        if (this.audioManager.isBluetoothA2dpOn()) {
            this.bluetoothButton.setChecked(true);
            this.audioManager.setBluetoothScoOn(true);
            this.audioManager.startBluetoothSco();
        }
        if (this.sipService != null) {
            this.sipService.startCall(incoming,
                    dialedNumber);
        } else {
            scheduleFinish();
        }
    }

    /**
     * Returns the measured call time in milliseconds, or 0 if the timer never ran or this is a
     * repeat call. remoteEnded true means the engine already ended the call, so the service is not
     * asked to hang up. code selects the status prefix.
     */
    public final long hangUp(boolean remoteEnded, int code) {
        long duration;
        // These controls are disabled on every call, even repeat calls that skip the guarded body
        // below.
        this.bluetoothButton.setEnabled(false);
        this.muteButton.setEnabled(false);
        this.speakerButton.setEnabled(false);
        this.dtmfButton.setEnabled(false);
        this.clearCallButton.setEnabled(false);
        duration = 0;
        // A nonzero code shows 2 + code * 10 as a prefix: code 101 gives "1012:Hanging up" and
        // code 102 gives "1022:Hanging up".
        if (code != 0) {
            this.callStatus.setText(Integer.toString(2 + code * 10) + ":Hanging up");
        } else {
            this.callStatus.setText("Hanging up");
        }

        this.clearCallButton.setBackgroundColor(Color.parseColor("#aa424242"));
        if (this.canHangUp) {
            this.canHangUp = false;
            this.screenLockHelper.setCallActive(false);
            this.audioManager.setSpeakerphoneOn(false);
            this.muteButton.setChecked(false);

            // Restores the ringer mode saved by connectCall only if one was actually saved there.
            if (AccountPreference.getBooleanPref(this, R.string.silent_mode_key) && ringerModeBeforeSilent != -1) {
                audioManager.setRingerMode(ringerModeBeforeSilent);
            }

            // When the service is asked to hang up, the close normally follows from its
            // STATE_CALL_END callback. Otherwise the close is scheduled here directly.
            if (this.sipService != null && !remoteEnded) {
                this.sipService.hangUp();
            } else {
                scheduleFinish();
            }

            try {
                if (this.vibrator != null) {
                    this.vibrator.vibrate(50);
                }
            } catch (Exception e) {
            }
            // Duration is elapsed realtime minus the timer base: a base set 65000 ms ago logs
            // "65000".
            if (this.chronometerRunning) {
                this.callTimer.stop();
                this.chronometerRunning = false;
                duration = SystemClock.elapsedRealtime() - this.callTimer.getBase();
            }
            this.hiddenCallTimer.setVisibility(View.VISIBLE);
            CallLogItem callLogEntry = Methods.lookupContact(this,
                    this.dialedNumber);
            callLogEntry.setDuration(Long.toString(duration));

            // Outgoing calls are always logged as outgoing. Incoming calls are logged as declined
            // (incoming, 0), missed (never connected, 0, with a notification) or answered
            // (incoming with the measured duration).
            if (!this.incoming) {
                callLogEntry.setType(CallLogItem.TYPE_OUTGOING);
            } else {
                if (this.userHungUp) {
                    callLogEntry.setType(CallLogItem.TYPE_INCOMING);
                    callLogEntry.setDuration("0");
                } else if (!this.connected) {
                    callLogEntry.setType(CallLogItem.TYPE_MISSED);
                    Methods.showNotification(this.sipService, "Missed Call",
                            this.dialedNumber);
                    callLogEntry.setDuration("0");
                } else {
                    callLogEntry.setType(CallLogItem.TYPE_INCOMING);
                }
            }
            callLogEntry.setDateTime(Long.toString(this.callStartTime));
            try {
                String ivrNumber = ResponseParser.getInstance().getIvrNumber();
                // No log entry is written when the number is the IVR number, and
                // storage errors are ignored.
                if (ivrNumber == null || !this.dialedNumber.equals(ivrNumber)) {
                    this.callLogStore.insertCallLog(callLogEntry);
                }
            } catch (Exception ex) {
            }

            this.connected = false;
            this.bluetoothButton.setChecked(false);
        }
        return duration;
    }

    @Override
    public void onClick(View view) {
        // The speaker branch compares the real speakerphone state with the toggle and acts only
        // when they differ. Turning the speaker off restores the modes saved when it was turned on
        // and resumes SCO if the Bluetooth toggle is on.
        if (view == this.speakerButton) {
            synchronized (speakerButton) {
                this.speakerOn = this.audioManager.isSpeakerphoneOn();
                if (this.speakerOn && !this.speakerButton.isChecked()) {
                    this.audioManager.setSpeakerphoneOn(false);
                    this.audioManager.setMode(this.savedAudioMode);
                    this.audioManager.setRingerMode(this.savedRingerMode);
                    if (this.bluetoothButton.isChecked()) {
                        this.audioManager.setBluetoothScoOn(true);
                        this.audioManager.startBluetoothSco();
                    }
                } else if (!this.speakerOn && this.speakerButton.isChecked()) {
                    this.savedAudioMode = this.audioManager.getMode();
                    this.savedRingerMode = this.audioManager.getRingerMode();
                    this.audioManager.setSpeakerphoneOn(true);
                }
            }
        } else if (view == this.muteButton) {
            // Mute changes are sent only while the service is bound; if it is not, the click does
            // nothing and the toggle keeps its new state.
            synchronized (muteButton) {
                if (this.sipService != null) {
                    if (this.muteButton.isChecked()) {
                        if (this.sipService != null) {
                            this.sipService.setMute(true);
                        } else {
                            this.muteButton.setChecked(false);
                        }
                    } else {
                        if (this.sipService != null) {
                            this.sipService.setMute(false);
                        } else {
                            this.muteButton.setChecked(true);
                        }
                    }
                }
            }
        } else if (view == this.clearCallButton) {
            // hangUp may already have scheduled the close; scheduleFinish ignores the repeat
            // because of finishScheduled.
            hangUp(false, 0);
            scheduleFinish();
        } else if (view == this.bluetoothButton) {
            // Routes the call's audio through Bluetooth SCO while the toggle is on.
            this.audioManager.setBluetoothScoOn(this.bluetoothButton.isChecked());
            if (this.bluetoothButton.isChecked()) {
                this.audioManager.startBluetoothSco();
            } else {
                this.audioManager.stopBluetoothSco();
            }
        }
    }

    /**
     * Closes the screen about 1.7 s later: it sleeps 1500 ms, posts "Call End" to the status text
     * through a Handler bound to the calling thread, sleeps 200 ms, then calls finish. An
     * interrupt during either sleep ends the thread without finishing.
     */
    private void scheduleFinish() {
        if (!this.finishScheduled) {
            final Handler localHandler = new Handler();
            this.finishScheduled = true;

            if (this.callEndThread != null) {
                this.callEndThread.interrupt();
            }

            this.callEndThread = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    localHandler.post(new Runnable() {
                        public void run() {
                            callStatus.setText("Call End");
                        }
                    });

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    finish();
                    callEndThread = null;
                }
            };
            this.callEndThread.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_dialog_menu, menu);
        return true;
    }

    /**
     * The transfer item opens a number prompt only while the service is bound. OK with a non-empty
     * number asks the service to transfer the call. Cancel closes the prompt and also finishes
     * this screen. The item is reported as handled either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case R.id.menu_transfer_call:

                if (sipService != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(CallDialog2.this);

                    LayoutInflater li = LayoutInflater.from(CallDialog2.this);
                    View promptsView = li.inflate(R.layout.opcode_promt_layout, null);

                    TextView textView = ((TextView) promptsView.findViewById(R.id.textView1));
                    textView.setVisibility(View.GONE);

                    alert.setTitle("Phone number");
                    alert.setView(promptsView);
                    alert.setInverseBackgroundForced(true);

                    final EditText text = ((EditText) promptsView
                            .findViewById(R.id.editTextDialogUserInput));


                    alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            if (!text.getText().toString().isEmpty())
                                sipService.transferCall(text.getText().toString());

                        }

                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

                    alert.create().show();

                }

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    protected void onPause() {
        this.screenLockHelper.pause();
        super.onPause();
    }

    /**
     * Undoes what onCreate and the receivers set up: the keep-alive thread, the service binding
     * (unbind errors are ignored), the phone state receiver, the telephony listener, both media
     * players and the registrar's receivers.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.screenLockHelper.release();
        if (this.uiUpdateThread != null) {
            this.uiUpdateThread.interrupt();
        }
        try {
            unbindService(sipConnection);
        } catch (Exception e) {
        }
        this.unregisterReceiver(phoneStateReceiver);
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }
        releaseWaitingTone();
        stopRingtone();
        this.stateReceivers.unregister();
    }

    // registered with the telephony service on the first phone state broadcast, removed in onDestroy
    private CallStateListener callStateListener;

    /**
     * Creates the CallStateListener once, on the first broadcast; later broadcasts find it set and
     * do nothing.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (callStateListener == null) {
                callStateListener = new CallStateListener(CallDialog2.this, context);
                manager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    };

    /**
     * Any trigger stops the keep-alive thread and the ringing. Target 0 answers: the in-call
     * layout is shown and the call is connected. Target 2 declines: the call is logged as declined
     * and the screen closes at once. Any other target only resets the pad.
     */
    public void onTrigger(View view, final int target) {
        if (uiUpdateThread != null)
            this.uiUpdateThread.interrupt();
        stopRingtone();
        if (target == 0) { // call answered

            setIncomingLayout(false);
            connectCall();

        } else if (target == 2) { // call declined

            this.userHungUp = true;
            hangUp(false, 0);
            finish();

        }
        this.padView.reset(true);
    }

    public void onGrabbed(View view, int handle) {

    }

    /**
     * Releasing the handle without reaching a target pings the pad.
     */
    public void onReleased(View view, int handle) {

        this.padView.ping();

    }

    public void onGrabbedStateChange(View view, int handle) {
    }

    /**
     * STATE_CALL_END shows a "Registered" notification if the call was connected and not yet hung
     * up, otherwise a missed call notice. It then runs hangUp as remote-ended, restores normal
     * audio mode and schedules the close. STATE_CONNECTED starts the timer from zero, which lets
     * hangUp measure the duration. STATE_RTP only stops the waiting tone.
     */
    public final void onDialerStateChanged(SipEngine.DialerState state, int code) {
        if (state == SipEngine.DialerState.STATE_CALL_END) {

            if (connected && canHangUp)
                Methods.showNotification(sipService, "Registered", "");
            else if (this.dialedNumber != null)
                Methods.showNotification(sipService, "Missed call", this.dialedNumber);

            hangUp(true, code);
            releaseWaitingTone();
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
            scheduleFinish();
        } else if (state == SipEngine.DialerState.STATE_CONNECTED) {
            releaseWaitingTone();
            this.callStatus.setText("Connected");
            this.connected = true;
            if (this.dialedNumber != null) {
                Methods.showNotification(this.sipService, "Connected",
                        this.dialedNumber);
            }

            this.callTimer.setBase(SystemClock.elapsedRealtime());
            this.callTimer.start();
            this.chronometerRunning = true;

        } else if (state == SipEngine.DialerState.STATE_RTP) {
            releaseWaitingTone();
        }

    }

    /**
     * Dialpad keys send DTMF only during a connected call with a bound service; the digit is
     * narrowed to a byte and send errors are ignored.
     */
    @Override
    public void onTrigger(int group, int digit) {
        if (this.connected) {
            try {
                if (this.sipService != null) {
                    this.sipService.sendDtmf((byte) digit);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only these two statuses end the call, and only while connected. Each is posted to the
     * handler made in onCreate, so hangUp runs there. The call limit text is matched as a
     * substring and "NVC" must match exactly. The codes 101 and 102 set the status prefix
     * described at hangUp.
     */
    public final void onSipStatus(String status) {
        if (status.contains(this.callLimitMessage)) {
            if (connected)
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(CallDialog2.this, "Call limit exceed", Toast.LENGTH_SHORT)
                                .show();
                        hangUp(false, 101);
                    }
                });
        } else if (status.equals("NVC")) {
            if (connected)
                handler.post(new Runnable() {
                    public void run() {
                        hangUp(false, 102);
                    }
                });
        }
    }

    /**
     * Cancels any pending delayed finish, brings the dialer activity forward with CLEAR_TOP, turns
     * off Bluetooth SCO if the toggle is on, and returns the engine to STATE_REGISTERED before the
     * activity closes.
     */
    public void finish() {
        if (this.callEndThread != null)
            this.callEndThread.interrupt();

        startActivity(new Intent(this, WelrarelDialerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));

        if (bluetoothButton.isChecked()) {
            this.audioManager.setBluetoothScoOn(false);
            this.audioManager.stopBluetoothSco();
        }

        if (this.sipService != null) {
            this.sipService.setDialerState(SipEngine.DialerState.STATE_REGISTERED);
        }

        super.finish();


    }

    /**
     * Checking the DTMF toggle swaps the button rows for the dialpad. Unchecking it does nothing
     * here; onBackPressed restores the rows.
     */
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.dtmf_btn:
                if (isChecked) {

                    findViewById(R.id.bt1_layout).setVisibility(View.GONE);
                    findViewById(R.id.bt2_layout).setVisibility(View.GONE);
                    findViewById(R.id.dtmf_pad).setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    public void onFinishFinalAnimation() {

    }

}
