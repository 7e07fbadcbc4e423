/*
 * Declares three operations on AlarmInfo records; two take a work spec id, one may return null.
 */
package androidx.work.impl.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AlarmInfoDao {

    void a(@NonNull AlarmInfo alarmInfo);

    @Nullable
    AlarmInfo a(@NonNull String workSpecId);

    void b(@NonNull String workSpecId);
}
