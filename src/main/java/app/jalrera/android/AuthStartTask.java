/*
 * Holds the server address, handle, password and the register and remember-device flags fixed at
 * construction. When run, it builds an AuthTask from them and passes it to the activity's runTask,
 * together with a MainActivityTask2 of kind 7.
 */
package app.jalrera.android;

/**
 * Carries the server address, handle, password and the register and remember-device flags into an
 * AuthTask.
 */
public final class AuthStartTask implements Runnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final String serverUrl;
    public final String handle;
    public final String password;
    public final boolean register;
    public final boolean rememberDevice;

    public AuthStartTask(MainActivity activity, ChatSession session,
                         String serverUrl, String handle, String password, boolean register, boolean rememberDevice) {
        this.activity = activity;
        this.session = session;
        this.serverUrl = serverUrl;
        this.handle = handle;
        this.password = password;
        this.register = register;
        this.rememberDevice = rememberDevice;
    }

    @Override
    public final void run() {
        // Each field is copied to a local before the call. The fields are final, so AuthTask
        // receives exactly the values the constructor was given.
        MainActivity hostActivity = this.activity;
        ChatSession chatSession = this.session;
        String serverUrl = this.serverUrl;
        String handle = this.handle;
        String password = this.password;
        boolean register = this.register;
        boolean rememberDevice = this.rememberDevice;
        hostActivity.runTask(new AuthTask(hostActivity, chatSession, serverUrl, handle, password, register, rememberDevice), new MainActivityTask2(hostActivity, 7));
    }
}
