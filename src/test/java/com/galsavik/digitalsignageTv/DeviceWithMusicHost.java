package com.galsavik.digitalsignageTv;

import org.junit.After;
import org.junit.Before;

/** A device with a host app of the music SDK (MusicHostRun) against the music stand-in, for one test. */
public abstract class DeviceWithMusicHost {

    protected MusicHostRun host;

    @Before
    public void startHost() throws Exception {
        host = new MusicHostRun();
    }

    @After
    public void stopHost() {
        host.shutDown();
    }
}
