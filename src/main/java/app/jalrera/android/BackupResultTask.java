/*
 * Runs after a background fetch has filled resultRef and turns the stored value into UI on
 * MainActivity. Mode 0 shows the safety-report queue as a pick list, or a toast when it is empty.
 * Mode 1 starts backup setup with a new recovery key, or asks before replacing a backup that
 * already exists. Any other mode reports a finished restore. Modes other than 0 do nothing when
 * the activity's session is no longer the one this task was built with.
 */
package app.jalrera.android;

import app.jalrera.crypto.BackupCipher;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class BackupResultTask implements Runnable {
    public final int mode;
    public final AtomicReference resultRef;
    public final ChatSession session;
    public final MainActivity activity;

    /**
     * The three-argument form fixes mode 0; the four-argument form takes its mode and expects
     * session before resultRef.
     */
    public BackupResultTask(MainActivity activity, AtomicReference resultRef, ChatSession session) {
        this.mode = 0;
        this.activity = activity;
        this.resultRef = resultRef;
        this.session = session;
    }

    public BackupResultTask(MainActivity activity, ChatSession session, AtomicReference resultRef, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
        this.resultRef = resultRef;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                AtomicReference atomicReference = this.resultRef;
                ChatSession chatSession = this.session;
                // Read without a null check, so this task must run only after resultRef has been
                // set.
                AccountSafety.Report[] reports = (AccountSafety.Report[]) atomicReference.get();
                if (reports.length == 0) {
                    mainActivity.showToast("No pending safety reports.");
                } else {
                    // One label per report, in array order, so a list position maps straight back
                    // to reports.
                    String[] labels = (String[]) Arrays.stream(reports).map(new ValueMapper(14)).toArray(new StringArrayFactory(1));
                    DialogBuilder dialogBuilder = new DialogBuilder(mainActivity);
                    dialogBuilder.title = "Safety reports";
                    DialogClickListener2 pickListener = new DialogClickListener2(mainActivity, reports, chatSession, 1);
                    dialogBuilder.items = labels;
                    // -1 leaves every row unchecked when the list opens.
                    dialogBuilder.checkedItem = -1;
                    dialogBuilder.listener = pickListener;
                    dialogBuilder.setNegativeButton("Close", null);
                    mainActivity.showDialog(new AlertDialogWrapper(dialogBuilder));
                }
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                ChatSession chatSession2 = this.session;
                AtomicReference atomicReference2 = this.resultRef;
                // A reference comparison: if the activity switched sessions while the fetch ran,
                // the result is dropped with no UI.
                if (mainActivity2.session == chatSession2) {
                    AccountBackup.Status status = (AccountBackup.Status) atomicReference2.get();
                    if (!status.exists()) {
                        // When the activity is paused the branch returns without making a key or
                        // showing anything.
                        if (!mainActivity2.paused) {
                            // The key is made here and the same array goes to the background task,
                            // the success callback and the error consumer, so all three handle one
                            // key.
                            byte[] recoveryKey = BackupCipher.newRecoveryKey();
                            mainActivity2.runTask(new RecoveryKeyTask(chatSession2, recoveryKey, 0), new MainActivityTask(mainActivity2, recoveryKey, chatSession2, 13), new AsyncErrorConsumer(mainActivity2, recoveryKey, 3));
                            return;
                        }
                        return;
                    }
                    DialogBuilder dialogBuilder2 = new DialogBuilder(mainActivity2);
                    dialogBuilder2.title = "Replace the existing backup?";
                    dialogBuilder2.message = "A backup already exists for this account. Turning on backup creates a new recovery key and replaces it. To bring those contacts to this phone, choose Restore instead.";
                    dialogBuilder2.setNegativeButton("Cancel", null);
                    // Cancel only closes; Restore instead and Replace hand the session to
                    // AccountDialogListener modes 3 and 4.
                    dialogBuilder2.setNeutralButton("Restore instead", new AccountDialogListener(3, chatSession2, mainActivity2));
                    dialogBuilder2.setPositiveButton("Replace", new AccountDialogListener(4, chatSession2, mainActivity2));
                    mainActivity2.showDialog(new AlertDialogWrapper(dialogBuilder2));
                    return;
                }
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                ChatSession chatSession3 = this.session;
                AtomicReference atomicReference3 = this.resultRef;
                if (mainActivity3.session == chatSession3) {
                    // Busy state is cleared only when the session still matches; a dropped result
                    // leaves it as it was.
                    mainActivity3.setBusy(false);
                    AccountBackup.Result result = (AccountBackup.Result) atomicReference3.get();
                    // Example: restored 1, present 2, unrestored 0 gives "1 contact restored. 2
                    // already on this phone." and then the backup line.
                    StringBuilder text = new StringBuilder(result.restored() + (result.restored() == 1 ? " contact restored." : " contacts restored."));
                    if (result.present() > 0) {
                        text.append(' ').append(result.present()).append(" already on this phone.");
                    }
                    if (result.unrestored() > 0) {
                        text.append(' ').append(result.unrestored()).append(result.unrestored() == 1 ? " contact" : " contacts").append(" could not be restored because the account changed, was blocked or no longer exists. Add and verify them again if you still need them.");
                    }
                    text.append("\n\nBackup is on again with the same recovery key.");
                    DialogBuilder dialogBuilder3 = new DialogBuilder(mainActivity3);
                    dialogBuilder3.title = "Restore finished";
                    dialogBuilder3.message = text.toString();
                    dialogBuilder3.setPositiveButton("Done", null);
                    mainActivity3.showDialog(new AlertDialogWrapper(dialogBuilder3));
                    // After the dialog is shown, a render is scheduled and the account is reloaded
                    // with false as its flag.
                    mainActivity3.scheduleRender();
                    mainActivity3.reloadAccount(chatSession3, false);
                    return;
                }
                return;
        }
    }
}
