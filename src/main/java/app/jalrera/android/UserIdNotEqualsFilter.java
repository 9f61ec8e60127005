package app.jalrera.android;

import java.util.UUID;
import java.util.function.Function;

// Function that tells whether an item's user id differs from the given one.
public final class UserIdNotEqualsFilter implements Function
{
    public final UUID userId;
    public final int mode;
    public UserIdNotEqualsFilter(UUID userId, int mode)
    {
        this.mode = mode;
        this.userId = userId;
    }

    @Override
    public final Object apply(Object item)
    {
        // Mode 0 casts items to ChatEngine.Peer, other modes to ChatEngine.Contact; a wrong type
        // throws ClassCastException. It returns true for items with another user id.
        switch (this.mode)
        {
            case 0:
                return !((ChatEngine.Peer)item).userId().equals(this.userId);
            default:
                return !((ChatEngine.Contact)item).userId().equals(this.userId);
        }
    }
}
