/*
 * Holds a kind code and four untyped arguments, and when a library callback fires it casts the
 * arguments back to their real types and forwards them to one static helper. execute returns that
 * helper's result, while run returns nothing. apply adds the native handle it receives to the
 * group-send endorsements call. onFailure passes the exception, together with the four captured
 * values, to the Play Services credential failure lambda. The fields are set once in a
 * constructor, so the kind and the slot chosen for each argument at construction must match the
 * branch that later casts them.
 */
package app.jalrera.work;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import app.jalrera.crypto.PublicBundle;
import app.jalrera.crypto.SecureVault;
import app.jalrera.crypto.SignalClient;

import com.google.android.gms.tasks.OnFailureListener;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import o0.c_2;

import org.signal.libsignal.internal.FilterExceptions;
import org.signal.libsignal.internal.NativeHandleGuard;
import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.protocol.groups.GroupCipher;
import org.signal.libsignal.zkgroup.GenericServerPublicParams;
import org.signal.libsignal.zkgroup.GenericServerSecretParams;
import org.signal.libsignal.zkgroup.auth.AuthCredentialPresentation;
import org.signal.libsignal.zkgroup.auth.ServerZkAuthOperations;
import org.signal.libsignal.zkgroup.avatars.AvatarUploadCredentialRequestContext;
import org.signal.libsignal.zkgroup.avatars.AvatarUploadCredentialResponse;
import org.signal.libsignal.zkgroup.backups.BackupAuthCredentialRequestContext;
import org.signal.libsignal.zkgroup.backups.BackupAuthCredentialResponse;
import org.signal.libsignal.zkgroup.calllinks.CallLinkAuthCredentialPresentation;
import org.signal.libsignal.zkgroup.calllinks.CallLinkAuthCredentialResponse;
import org.signal.libsignal.zkgroup.calllinks.CallLinkPublicParams;
import org.signal.libsignal.zkgroup.calllinks.CreateCallLinkCredentialRequestContext;
import org.signal.libsignal.zkgroup.calllinks.CreateCallLinkCredentialResponse;
import org.signal.libsignal.zkgroup.groups.GroupPublicParams;
import org.signal.libsignal.zkgroup.groups.UuidCiphertext;
import org.signal.libsignal.zkgroup.groupsend.GroupSendDerivedKeyPair;
import org.signal.libsignal.zkgroup.groupsend.GroupSendEndorsementsResponse;
import org.signal.libsignal.zkgroup.groupsend.GroupSendFullToken;
import org.signal.libsignal.zkgroup.profiles.ClientZkProfileOperations;
import org.signal.libsignal.zkgroup.profiles.ExpiringProfileKeyCredentialResponse;
import org.signal.libsignal.zkgroup.profiles.ProfileKeyCredentialPresentation;
import org.signal.libsignal.zkgroup.profiles.ProfileKeyCredentialRequestContext;
import org.signal.libsignal.zkgroup.profiles.ServerZkProfileOperations;

// Shared callback whose kind selects which native crypto operation runs on the captured arguments.
public final class CryptoOperation implements FilterExceptions.ThrowingNativeOperation, SecureVault.Operation,
        FilterExceptions.ThrowingNativeVoidOperation, FilterExceptions.ThrowingLongFunction, OnFailureListener {
    /**
     * kind picks the branch in execute and run only; apply and onFailure ignore it and always make the
     * same call.
     */
    public final int kind;
    /**
     * first is passed as the leading argument in every branch.
     */
    public final Object first;
    public final Object second;
    /**
     * third usually holds an Instant. Case 6 stores a ServiceId.Aci here, case 9 a UUID, and
     * onFailure an Executor.
     */
    public final Object third;
    /**
     * fourth is not always passed last. Several helpers take it ahead of third, so call order
     * differs from field order.
     */
    public final Object fourth;

    /**
     * Stores each value in the slot given. A caller that puts an argument in the wrong slot for
     * its kind only finds out when the branch runs and the cast throws ClassCastException.
     */
    public CryptoOperation(int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * The native handle comes from the caller and is passed last, after fourth has been moved
     * ahead of third to fit the helper's parameter order.
     */
    @Override
    public Object apply(long nativeHandle) {
        return GroupSendEndorsementsResponse.e((GroupSendEndorsementsResponse) this.first, (List) this.second,
                (UuidCiphertext) this.fourth, (Instant) this.third, nativeHandle);
    }

    /**
     * Every failure goes to the same lambda: the four captured values first, then the exception.
     */
    @Override
    public void onFailure(Exception exception) {
        androidx.credentials.playservices.PlayServicesLambdas.$r8$lambda$KPnyPsbzUo0kEQwputkdgA68I1Y(
                (CredentialProviderPlayServicesImpl) this.first, (CancellationSignal) this.second,
                (Executor) this.third, (c_2) this.fourth, exception);
    }

    @Override
    public Object execute() {
        // Only 0, 1, 2, 3, 5, 6 and 9 have their own branch. Any other kind, such as 7 or 10,
        // reaches the ClientZkProfileOperations default, and that default casts first to
        // ClientZkProfileOperations.
        switch (this.kind) {
            case 0:
                return AvatarUploadCredentialRequestContext.a((AvatarUploadCredentialRequestContext) this.first,
                        (AvatarUploadCredentialResponse) this.second, (Instant) this.third,
                        (GenericServerPublicParams) this.fourth);
            case 1:
                // Cases 1 and 2 both take a SignalClient and a UUID. Case 1 expects fourth to be a
                // PublicBundle, while case 2 expects raw bytes.
                return SignalClient.processOperation((SignalClient) this.first, (UUID) this.second,
                        (PublicBundle) this.fourth, (Instant) this.third);
            case 2:
                return SignalClient.encryptOperation((SignalClient) this.first, (UUID) this.second,
                        (byte[]) this.fourth, (Instant) this.third);
            case 3:
                return BackupAuthCredentialRequestContext.b((BackupAuthCredentialRequestContext) this.first,
                        (BackupAuthCredentialResponse) this.second, (Instant) this.third,
                        (GenericServerPublicParams) this.fourth);
            case 5:
                return CallLinkAuthCredentialResponse.a((CallLinkAuthCredentialResponse) this.first,
                        (ServiceId.Aci) this.second, (Instant) this.third, (GenericServerPublicParams) this.fourth);
            case 6:
                // Unlike the Instant-carrying cases, here third must be a ServiceId.Aci.
                return CreateCallLinkCredentialRequestContext.b((CreateCallLinkCredentialRequestContext) this.first,
                        (CreateCallLinkCredentialResponse) this.second, (ServiceId.Aci) this.third,
                        (GenericServerPublicParams) this.fourth);
            case 9:
                // second must be a NativeHandleGuard and third a UUID, and no Instant is involved.
                return GroupCipher.b((GroupCipher) this.first, (NativeHandleGuard) this.second,
                        (UUID) this.third, (byte[]) this.fourth);
            default:
                return ClientZkProfileOperations.c((ClientZkProfileOperations) this.first,
                        (ProfileKeyCredentialRequestContext) this.second,
                        (ExpiringProfileKeyCredentialResponse) this.fourth, (Instant) this.third);
        }
    }

    /**
     * Takes its arguments in the order first, second, fourth, third, with kind last and third
     * typed as Instant. The body still stores each one in the field of the same name.
     */
    public CryptoOperation(Object first, Object second, Object fourth, Instant third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.third = third;
    }

    @Override
    public void run() {
        // Only 4, 8 and 11 have their own branch here. Every other kind, including those handled
        // by execute, reaches the ServerZkAuthOperations default.
        switch (this.kind) {
            case 4:
                // For kind 4, second holds the server secret params, and the call passes them
                // after the Instant in third.
                CallLinkAuthCredentialPresentation.b((CallLinkAuthCredentialPresentation) this.first,
                        (Instant) this.third, (GenericServerSecretParams) this.second,
                        (CallLinkPublicParams) this.fourth);
                return;
            case 8:
                // second is a Collection here, not a single value.
                GroupSendFullToken.b((GroupSendFullToken) this.first, (Collection) this.second,
                        (Instant) this.third, (GroupSendDerivedKeyPair) this.fourth);
                return;
            case 11:
                ServerZkProfileOperations.c((ServerZkProfileOperations) this.first, (GroupPublicParams) this.second,
                        (ProfileKeyCredentialPresentation) this.fourth, (Instant) this.third);
                return;
            default:
                ServerZkAuthOperations.c((ServerZkAuthOperations) this.first, (GroupPublicParams) this.second,
                        (AuthCredentialPresentation) this.fourth, (Instant) this.third);
                return;
        }
    }

    /**
     * Fixes kind at 4, so this instance belongs to run. The presentation goes into first, the time
     * into third, the secret params into second and the public params into fourth.
     */
    public CryptoOperation(CallLinkAuthCredentialPresentation presentation, Instant now,
            GenericServerSecretParams secretParams, CallLinkPublicParams publicParams) {
        this.kind = 4;
        this.first = presentation;
        this.third = now;
        this.second = secretParams;
        this.fourth = publicParams;
    }
}
