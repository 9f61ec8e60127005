/*
 * Unlocks the vault, opens a ChatSession on it and, when an envelope is stored, applies an admin
 * certificate before handing the session to a DeliveryTask. If unlocking or session creation
 * throws, the vault is closed and a DeferredTask with action 2 reports the error.
 */
package app.jalrera.android;

import java.util.Map;

public final class UnlockTask implements Runnable {
   public final MainActivity activity;
   public final int generation;

   public UnlockTask(MainActivity activity, int generation) {
      this.activity = activity;
      this.generation = generation;
   }

   public void run() {
      AndroidVault vault = new AndroidVault(activity);

      ChatSession session;
      try {
         vault.unlock();
         session = new ChatSession(vault);

         // A RuntimeException while loading or applying the certificate is swallowed, so unlocking
         // still succeeds without it.
         try {
            if (activity.getEnvelopeStore().prefs.getString("envelope", null) != null) {
               Map devices = activity.getAdminDevices();
               if (!devices.isEmpty()) {
                  AdminIdentity.Certificate certificate = activity.getEnvelopeStore().loadCertificate(devices, session.identities.pin.userId());
                  if (certificate != null) {
                     session.identities.apply(certificate);
                  }
               }
            }
         } catch (RuntimeException ignored) {
         }

         // If the activity went inactive or moved to a new generation, the new session is closed
         // instead of delivered.
         if (activity.active && generation == activity.generation) {
            activity.handler.post(new DeliveryTask(generation, session, activity));
         } else {
            session.close();
         }
         return;
      } catch (Exception e) {
         vault.close();
         activity.handler.post(new DeferredTask(activity, generation, e, 2));
      }
   }
}
