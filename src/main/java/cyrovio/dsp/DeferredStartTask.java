package cyrovio.dsp;

class DeferredStartTask
        implements Runnable
{
    final ViewCmdExecutor owner;

    DeferredStartTask(ViewCmdExecutor owner)
    {
        this.owner = owner;
    }

    /**
     * setLightParams posts this with a 200 ms delay to apply the values it staged.
     */
    public void run()
    {
        this.owner.model.applyPendingState();
    }
}
