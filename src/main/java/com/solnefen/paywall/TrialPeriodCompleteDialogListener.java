/*
 * Notified by TrailPeriodComplete once the free-plan choice lets its dialog close.
 */
package com.solnefen.paywall;

public interface TrialPeriodCompleteDialogListener {

    void closed();
}
