package com.priredex.android.custom;

/**
 * Marks the screens that act on the user's loginVerificationNeeded value: 1 no verification
 * needed, 2 an invite code is needed, 3 the user is blocked.
 */
public interface ILoginVerificationNeededValues {
}
