final class TranslateForwardThread extends Thread {

    private GirlBoyAvatar model;

    TranslateForwardThread(GirlBoyAvatar girlBoyAvatar) {
        this.model = girlBoyAvatar;
    }

    public final void run() {
        // Moves the model's root forward along z by the zoom step for the current sensitivity.
        GirlBoyAvatar.rootOf(this.model).translate(0.0f, 0.0f, AvatarCanvas.zoomSteps[UiTheme.sensitivity]);
    }
}
