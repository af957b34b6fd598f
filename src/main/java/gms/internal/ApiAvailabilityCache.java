/*
 * Memoises availability codes per int key taken from client.p(). It calls
 * ApiAvailability.checkAvailability only when neither that key's cached entry nor a larger cached
 * key can answer.
 */
package gms.internal;

import android.content.Context;
import android.util.SparseIntArray;

import playservices.ApiAvailability;

public final class ApiAvailabilityCache {
    private final SparseIntArray statusCache = new SparseIntArray();
    private ApiAvailability availability;

    public ApiAvailabilityCache(ApiAvailability apiAvailability) {
        Checks.checkNotNull(apiAvailability);
        this.availability = apiAvailability;
    }

    /**
     * The context is not used here, and -1 means there is no entry for that key.
     */
    public final int getCachedStatus(Context context, int i) {
        return this.statusCache.get(i, -1);
    }

    public final int resolveStatus(Context context, com.google.android.gms.common.api.a_2.f_2 client) {
        Checks.checkNotNull(context);
        Checks.checkNotNull(client);
        int i = 0;
        // When client.o() is false, the result is 0 and nothing is cached.
        if (!client.o()) {
            return 0;
        }
        int p = client.p();
        int cachedStatus = getCachedStatus(context, p);
        if (cachedStatus != -1) {
            return cachedStatus;
        }
        int i2 = 0;
        // The loop looks for any cached key above p whose code is 0, and finding one makes the
        // result 0 with no service call. Example: with {5:0} cached, p = 3 yields 0 and caches 3
        // -> 0. p = 7 finds no larger key, so checkAvailability is called.
        while (true) {
            if (i2 >= this.statusCache.size()) {
                i = -1;
                break;
            }
            int keyAt = this.statusCache.keyAt(i2);
            if (keyAt > p && this.statusCache.get(keyAt) == 0) {
                break;
            }
            i2++;
        }
        if (i == -1) {
            i = this.availability.checkAvailability(context, p);
        }
        // Every computed result is stored, so after the first check a key only changes again after
        // clearCache().
        this.statusCache.put(p, i);
        return i;
    }

    public final void clearCache() {
        this.statusCache.clear();
    }
}
