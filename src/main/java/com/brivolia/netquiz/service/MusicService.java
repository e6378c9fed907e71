/*
 * Plays looping background music from a raw resource for clients that bind to it. The player is
 * created in onBind and released in onUnbind, so it exists only while the service is bound.
 * MusicHelper wraps binding for a Context: bind starts the connection, the connection callback
 * stores the service and starts playback, and unbind pauses and unbinds.
 */
package com.brivolia.netquiz.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.brivolia.netquiz.R;

public class MusicService extends Service {
    protected IBinder mMusicBinder = new MusicBinder();
    protected MediaPlayer mMediaPlayer;

    /**
     * Local binder: clients in the same process cast the IBinder to this type to reach the service
     * instance directly.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        initializePlayer();
        return mMusicBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        releasePlayer();
        // Returning false asks for no onRebind call.
        return false;
    }

    /**
     * Checks the current state first, so repeated calls with the same flag do nothing; pause keeps
     * the position, so a later start resumes from there.
     */
    public void toggleBackgroundMusic(boolean play) {
        if (play) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    public void initializePlayer() {
        // Looping is set right after creation, so the track restarts by itself when it ends.
        mMediaPlayer = MediaPlayer.create(this, R.raw.quiz_background_music);
        mMediaPlayer.setLooping(true);
    }

    public void releasePlayer() {
        mMediaPlayer.release();
    }

    public static class MusicHelper {
        protected MusicService mMusicService;
        protected boolean mMusicServiceBound = false;
        protected Context mContext;

        public MusicHelper(Context context) {
            mContext = context;
        }

        private ServiceConnection musicServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast holds because this service's onBind always returns a MusicBinder.
                // Playback starts as soon as the connection arrives, without waiting for another
                // call.
                MusicBinder binder = (MusicBinder) service;
                mMusicService = binder.getService();
                mMusicServiceBound = true;

                playMusic();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // The bound flag is left set, so unbind still calls unbindService after the
                // connection drops.
                mMusicService = null;
            }
        };

        public void bind() {
            Intent intent = new Intent(mContext, MusicService.class);
            mMusicServiceBound = mContext.bindService(intent, musicServiceConnection, Context.BIND_AUTO_CREATE);
        }

        public void unbind() {
            // The flag, set by bind, guards unbindService, which would throw if the service was
            // never bound. A binding still waiting for its connection is undone too; the music is
            // stopped only once connected.
            if (mMusicServiceBound) {
                if (mMusicService != null) stopMusic();
                mContext.unbindService(musicServiceConnection);
                mMusicServiceBound = false;
                mMusicService = null;
            }
        }

        public void playMusic() {
            mMusicService.toggleBackgroundMusic(true);
        }

        public void stopMusic() {
            mMusicService.toggleBackgroundMusic(false);
        }
    }
}
