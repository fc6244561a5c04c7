/*
 * Handle passed to a BaseFloatingLayout subclass through setCallback for driving the layout's
 * close button and ready signal. hideCloseButton and removeCloseButton take the button out of the
 * wrapper; showCloseButton and restoreCloseButton append it with fresh placement params. Each does
 * nothing while mAdCloseButton is null, as it is before attachAdViewToContainer has added a
 * button.
 */
package com.mad.ad;

public class LayoutCallback {
   public final BaseFloatingLayout layout;

   public LayoutCallback(BaseFloatingLayout layout) {
      this.layout = layout;
   }

   public void hideCloseButton() {
      if(this.layout.mAdCloseButton != null) {
         this.layout.mAdWrapperView.removeView(this.layout.mAdCloseButton);
      }

   }

   public boolean isReady() {
      return true;
   }

   public void onCleanup() {
   }

   public void onReady() {
      this.layout.onReadyFired();
   }

   public void removeCloseButton() {
      if(this.layout.mAdCloseButton != null) {
         this.layout.mAdWrapperView.removeView(this.layout.mAdCloseButton);
      }

   }

   public void restoreCloseButton() {
      if(this.layout.mAdCloseButton != null) {
         this.layout.mAdWrapperView.addView(this.layout.mAdCloseButton, this.layout.mAdWrapperView.getChildCount(), this.layout.getCloseButtonLayoutParams());
      }

   }

   public void showCloseButton() {
      if(this.layout.mAdCloseButton != null) {
         this.layout.mAdWrapperView.addView(this.layout.mAdCloseButton, this.layout.mAdWrapperView.getChildCount(), this.layout.getCloseButtonLayoutParams());
      }

   }
}
