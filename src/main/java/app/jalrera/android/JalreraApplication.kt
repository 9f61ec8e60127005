package app.jalrera.android

import android.app.Application
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import java.util.concurrent.TimeUnit

class JalreraApplication : Application(), Configuration.Provider {
    // WorkManager starts with its default configuration.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        
        // This runs on every process start; with KEEP an already scheduled job keeps its timing,
        // so frequent launches never push the next run back.
        val workManager = WorkManager.getInstance(this)
        
        // Use a Periodic Worker to run every 15 minutes (WorkManager minimum)
        val periodicWork = PeriodicWorkRequestBuilder<ExpiryWorker>(15, TimeUnit.MINUTES)
            .build()

        // Unique work ensures we don't enqueue duplicates on every app start
        workManager.enqueueUniquePeriodicWork(
            "erase-expired-content-keys",
            ExistingPeriodicWorkPolicy.KEEP,
            periodicWork
        )

        // Initialize Firebase manually when no app has been set up yet.
        val apps = FirebaseApp.getApps(this)
        // initializeApp throws if the default app already exists, for example when automatic
        // initialization ran first, so it is called only when getApps finds none.
        if (apps.isEmpty()) {
            FirebaseApp.initializeApp(
                this,
                FirebaseOptions.Builder()
                    .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                    .setApiKey("YOUR_FIREBASE_API_KEY")
                    .setGcmSenderId("YOUR_GCM_SENDER_ID")
                    .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                    .build()
            )
        }
    }
}
