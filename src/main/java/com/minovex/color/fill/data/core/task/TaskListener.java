package com.minovex.color.fill.data.core.task;

/**
 * A hook handed to the fill machine. runnable is work queued behind the fills already submitted
 * and run on the machine's thread, in order (FillColorImageView.postTask; used to save the
 * progress after the last fill). callback is called once the machine has run every queued request
 * and its queue is empty (FillColorImageView.setMachineListener; used by the replay to know when
 * the picture has been drawn).
 */
public class TaskListener {
    public Runnable runnable;
    public Runnable callback;
}
