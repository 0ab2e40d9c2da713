package billing;

/**
 * Abstract pair of a start action and a readiness query, both left to subclasses.
 */
public abstract class BillingCallback {

    public abstract void onStart();

    public abstract boolean isReady();
}
