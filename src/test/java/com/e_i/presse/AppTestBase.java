package com.e_i.presse;

import org.junit.After;
import org.junit.BeforeClass;

import backend.BackendServer;

/** A test of the running app: the backend stand-in started for the class, and each test ending as the app's process does. */
public abstract class AppTestBase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = AppTestSupport.backend();
    }

    @After
    public void endProcess() throws Exception {
        AppTestSupport.endProcess();
    }
}
