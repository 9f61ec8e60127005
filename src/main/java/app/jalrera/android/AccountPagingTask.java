/*
 * Loads pages of the admin account directory, with mode choosing which page. Mode 0 asks for the
 * page after the one currently cached, and any other mode restarts paging by passing a null cursor
 * to loadPage. Both paths throw IllegalStateException instead of loading when the directory is
 * unavailable.
 */
package app.jalrera.android;

public final class AccountPagingTask implements ThrowingRunnable {
    public final int mode;
    public final AdminSync directory;

    public AccountPagingTask(AdminSync directory, int mode) {
        this.mode = mode;
        this.directory = directory;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    AdminOnboarding.Cached cache;
                    AdminSync directory = this.directory;
                    if (directory.isAvailable()) {
                        cache = directory.cachedPage();
                    } else {
                        cache = null;
                    }
                    // cache stays null when the directory is unavailable, so this one check
                    // rejects both that case and a cached page that has no next cursor.
                    if (cache == null || cache.page().nextAfter() == null) {
                        throw new IllegalStateException("No more new accounts");
                    }
                    directory.loadPage(cache.page().nextAfter());
                    return;
                }
            default:
                {
                    AdminSync directory = this.directory;
                    if (!directory.isAvailable()) {
                        throw new IllegalStateException("Admin directory is unavailable");
                    }
                    directory.loadPage(null);
                    return;
                }
        }
    }
}
