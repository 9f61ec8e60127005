/*
 * Sends one broadcast to a list of peers and then to a list of group conversations, using the same
 * text or image bytes for every message. run loads the image once when the entry is an image, then
 * calls sendDirect for each peer and groups.send for each conversation, each time with a fresh
 * random UUID and the current time. Security, authorization, access and session exceptions end the
 * run at once; any other failure only adds one to failures[0], which the caller shares. The loaded
 * bytes are zeroed when run ends, whether it returns or throws.
 */
package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class BroadcastTask implements ThrowingRunnable {
   public final ChatEngine.Entry entry;
   public final ChatSession session;
   public final String caption;
   public final ArrayList peers;
   public final ChatEnvelope.Expiry expiry;
   /**
    * A one-element array, so the count written here is seen by whoever passed it in; run only adds
    * to it and never resets it.
    */
   public final int[] failures;
   public final ArrayList conversations;

   public BroadcastTask(ChatEngine.Entry entry, ChatSession session, String caption, ArrayList peers, ChatEnvelope.Expiry expiry, int[] failures, ArrayList conversations) {
      this.entry = entry;
      this.session = session;
      this.caption = caption;
      this.peers = peers;
      this.expiry = expiry;
      this.failures = failures;
      this.conversations = conversations;
   }

   public void run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      ChatEngine.Entry attachment = this.entry;
      ArrayList recipients = this.peers;
      ArrayList groupConversations = this.conversations;
      byte[] bytes = null;

      try {
         if (attachment.image()) {
            // If the loaded content yields no image bytes, bytes stays null and the caption is
            // sent instead.
            bytes = this.session.loadContent(attachment, false, false).image();
         }

         // The caption is only sent when there is no image.
         String text = bytes == null ? this.caption : null;

         int recipientCount = recipients.size();
         for (int index = 0; index < recipientCount; index++) {
            ChatEngine.Peer recipient = (ChatEngine.Peer)recipients.get(index);
            try {
               this.session.sendDirect(recipient, text, bytes, this.expiry, null, null, UUID.randomUUID(), System.currentTimeMillis(), new EmptyTask(0));
            } catch (Exception e) {
               // Security failures abort the whole broadcast; other failures are only counted.
               if (e instanceof GeneralSecurityException || e instanceof UnauthorizedException || e instanceof AccessDeniedException || e instanceof SessionException) {
                  // Rethrowing here also skips every remaining peer and all group conversations,
                  // since peers are handled first.
                  throw e;
               }
               this.failures[0]++;
            }
         }

         int conversationCount = groupConversations.size();
         for (int index = 0; index < conversationCount; index++) {
            GroupChat.Conversation conversation = (GroupChat.Conversation)groupConversations.get(index);
            try {
               this.session.groups.send(conversation.id(), text, bytes, this.expiry, null, UUID.randomUUID(), System.currentTimeMillis(), new EmptyTask(0));
            } catch (Exception e) {
               if (e instanceof GeneralSecurityException || e instanceof UnauthorizedException || e instanceof AccessDeniedException || e instanceof SessionException) {
                  throw e;
               }
               this.failures[0]++;
            }
         }
      } finally {
         // Runs even when a send threw, so the loaded image bytes are overwritten with zeros in
         // every case.
         if (bytes != null) {
            Arrays.fill(bytes, (byte)0);
         }
      }
   }
}
