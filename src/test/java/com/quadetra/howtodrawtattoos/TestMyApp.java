package com.quadetra.howtodrawtattoos;

/**
 * The app as on a phone for Retrofit: it posts callbacks to the main thread only when it believes
 * it runs on Dalvik, which it decides once, here.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }
}
