/*
 * Rings a looping alarm tone from a background service when it is started with an intent carrying
 * a Reminder. onStartCommand sends a kill broadcast for any reminder already ringing, then
 * startAlarm picks a sound source: a quiet in-call sound during a call, the default alarm URI
 * otherwise, or a fallback raw sound if either fails. It also schedules a ten-minute timeout. The
 * call-state listener and the timeout handler both send the kill broadcast and stop the service.
 * onDestroy then releases the player, unregisters the listener and detaches from
 * ReminderAlertManager.
 */
package com.tencent.qqhouse.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.Reminder;
import com.tencent.qqhouse.utils.LogUtils;

import java.io.IOException;

/**
 * 闹钟提醒服务，播放提醒铃声
 */
public class ReminderAlertService extends Service {

    private Reminder reminder;

    private boolean alarmPlaying = false;

    private MediaPlayer mediaPlayer;

    private TelephonyManager telephonyManager;

    /**
     * Captured after startAlarm in onStartCommand, so a call already under way when ringing began
     * does not stop it.
     */
    private int lastCallState;// 开始提醒时的通话状态，通话状态变为其他非空闲状态时停止提醒

    @Override
    public void onCreate() {
        // Listen for incoming calls to kill the alarm.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        ReminderAlertManager.attach(this);
    }

    @Override
    public void onDestroy() {
        // stopAlarm also removes the pending timeout message, so the handler cannot fire for a
        // destroyed service.
        stopAlarm();
        // Stop listening for incoming calls.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        ReminderAlertManager.detach();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A START_STICKY service recreated by the system receives a null intent, and with no
        // reminder to ring it stops at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Reminder reminder = (Reminder) intent.getSerializableExtra("alert_reminder");

        if (reminder == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // A reminder still ringing is replaced, and its kill broadcast is sent before the new one
        // takes over.
        if (this.reminder != null) {
            sendKillBroadcast(this.reminder);
        }

        // startAlarm begins with stopAlarm, so at most one player and one timeout message exist at
        // a time.
        startAlarm();

        this.reminder = reminder;
        lastCallState = telephonyManager.getCallState();

        // If the process is killed, the system may recreate the service; that restart comes with a
        // null intent and is stopped by the check above.
        return START_STICKY;
    }

    private void sendKillBroadcast(Reminder reminder) {
        Intent intent = new Intent("com.tencent.qqhouse.action.KILL_REMINDER_ALERT");
        Bundle bundle = new Bundle();
        bundle.putSerializable("alert_reminder", reminder);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    private void startAlarm() {
        stopAlarm();
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        mediaPlayer = new MediaPlayer();
        // The error listener releases the player and nulls the field, so a later stopAlarm does
        // not touch a released player.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.logInfo("Error occurred while playing audio.");
                mp.stop();
                mp.release();
                mediaPlayer = null;
                return true;
            }
        });
        try {
            // Check if we are in a call. If we are, use the in-call alarm
            // resource at a low volume to not disrupt the call.
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                LogUtils.logInfo("Using the in-call alarm");
                // One eighth of full volume on both channels.
                mediaPlayer.setVolume(0.125f, 0.125f);
                setRawDataSource(getResources(), mediaPlayer, R.raw.in_call_alarm);
            } else {
                mediaPlayer.setDataSource(this, alert);
            }

            startPlayback(mediaPlayer);
        } catch (Exception ex) {
            // Use the fallback ringtone.
            LogUtils.logInfo("Using the fallback ringtone");
            try {
                // reset returns the player to its idle state so a new data source can be set after
                // a partial setup.
                mediaPlayer.reset();
                setRawDataSource(getResources(), mediaPlayer, R.raw.fallbackring);
                startPlayback(mediaPlayer);
            } catch (Exception ex2) {
                // At this point we just don't play anything.
                LogUtils.logInfo("Failed to play fallback ringtone" + ex2);
            }
        }
        // 600000 ms is 10 minutes. Scheduled and flagged even when nothing plays, so stopAlarm and
        // the timeout still work.
        scheduleTimeout(); // 设置十分钟的时长
        // Record the fact that the alarm is playing.
        alarmPlaying = true;
    }

    private void startPlayback(MediaPlayer mediaPlayer) throws IOException {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // At zero alarm-stream volume the player is never prepared or started and stays silent,
        // while the alarm still counts as playing.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
    }

    /**
     * Raw resources are read through a file descriptor with offset and length, and the descriptor
     * is closed in finally. The runtime exceptions listed are printed and swallowed, which leaves
     * the player without a source. IOException propagates.
     */
    private void setRawDataSource(Resources resources, MediaPlayer player, int resourceId) throws IOException {
        AssetFileDescriptor afd = null;
        try {
            afd = resources.openRawResourceFd(resourceId);
            if (afd != null) {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (afd != null) {
                afd.close();
            }
        }
    }

    /**
     * The timeout is cancelled even when no alarm is flagged as playing.
     */
    public void stopAlarm() {
        if (alarmPlaying) {
            alarmPlaying = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        cancelTimeout();
    }

    /**
     * 通话状态监听
     */
    private PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only a new non-idle state that differs from the state at start stops the alert. For
            // example, ringing begins idle, then an incoming call (RINGING) ends it, while a
            // return to idle is ignored.
            if (!(state == TelephonyManager.CALL_STATE_IDLE || state == lastCallState)) {
                sendKillBroadcast(reminder);
                stopSelf();
            }
        }
    };

    /**
     * Kills the alarm after ten minutes, so the alarm won't run all day.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // Handled on the main thread after the 10-minute delay. stopSelf leads to
                    // onDestroy, which stops and releases the player.
                    sendKillBroadcast((Reminder) msg.obj);
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    private void scheduleTimeout() {
        timeoutHandler.sendMessageDelayed(
                timeoutHandler.obtainMessage(1000),
                600000L);
    }

    private void cancelTimeout() {
        // Removes every queued message with code 1000.
        timeoutHandler.removeMessages(1000);
    }
}
