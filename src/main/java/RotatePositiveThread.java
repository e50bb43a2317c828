final class RotatePositiveThread extends Thread {

    private GirlBoyAvatar model;

    RotatePositiveThread(GirlBoyAvatar girlBoyAvatar) {
        this.model = girlBoyAvatar;
    }

    public final void run() {
        // Turns the model's root about the y axis by the rotate step for the current sensitivity.
        GirlBoyAvatar.rootOf(this.model).postRotate(AvatarCanvas.rotateSteps[UiTheme.sensitivity], 0.0f, 1.0f, 0.0f);
    }
}
