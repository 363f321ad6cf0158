package app.overlay;

/** What a ProgressRingView draws: the radar that holds the state and the paints. */
public final class HostedBinding {
    public final AvatarOverlay host;

    public HostedBinding(AvatarOverlay host) {
        this.host = host;
    }
}
