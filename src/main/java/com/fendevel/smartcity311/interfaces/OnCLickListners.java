/*
 * Callback contract for three choices: document, gallery or camera click.
 */
package com.fendevel.smartcity311.interfaces;

public interface OnCLickListners {
    public void onDocumentClick();
    public void onGalleryClick();
    public void onCameraClick();
}
