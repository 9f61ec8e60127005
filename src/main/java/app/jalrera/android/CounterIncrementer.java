/*
 * Runnable that, when run, adds one to the revision field of the ProfilePhotoSync it was built
 * with; the kind given at construction is stored but gives the same effect for any value.
 */
package app.jalrera.android;

// Bumps the owner's revision counter; every kind does the same.
public final class CounterIncrementer implements Runnable
{
    public final int kind;
    public final ProfilePhotoSync owner;
    public CounterIncrementer(ProfilePhotoSync owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // Kind 7 or a negative kind falls to default, which also adds 1, so no kind skips the
        // increment.
        switch (this.kind)
        {
            case 0:
                this.owner.revision += 1L;
                break;
            case 1:
                this.owner.revision += 1L;
                break;
            case 2:
                this.owner.revision += 1L;
                break;
            case 3:
                this.owner.revision += 1L;
                break;
            case 4:
                this.owner.revision += 1L;
                break;
            case 5:
                this.owner.revision += 1L;
                break;
            default:
                this.owner.revision += 1L;
                break;
        }
    }
}
