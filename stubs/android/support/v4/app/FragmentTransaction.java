/*
 * Stand-in for the Android support library's android.support.v4.app.FragmentTransaction (not served here).
 * Records add / replace / remove operations; its FragmentManager runs them on commit and undoes them when
 * the transaction is popped off the back stack.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction implements FragmentManager.BackStackEntry {

    private static final int ADD = 1;
    private static final int REPLACE = 2;
    private static final int REMOVE = 3;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final List<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final List<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    private String mName;
    int mId = -1;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /**
     * The four animation ids are ignored here. The support library keeps them for the
     * transaction's enter, exit and pop transitions.
     */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(ADD, containerViewId, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    /**
     * A container id of 0 is accepted here. The support library's replace throws
     * IllegalArgumentException for it.
     */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return op(REPLACE, containerViewId, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(REMOVE, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        return mManager.commit(this);
    }

    public int commitAllowingStateLoss() {
        return commit();
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * This sets the container id and tag without the support library's check. That check throws
     * IllegalStateException when the fragment already has a different tag or container id.
     */
    private FragmentTransaction op(int cmd, int containerViewId, Fragment fragment, String tag) {
        fragment.mContainerId = containerViewId;
        if (tag != null) {
            fragment.mTag = tag;
        }
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    void execute() {
        for (Op op : mOps) {
            if (op.cmd == REPLACE) {
                for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                    if (old != op.fragment && old.mContainerId == op.fragment.mContainerId) {
                        op.removed.add(old);
                        mManager.removeFragment(old, mAddToBackStack);
                    }
                }
            }
            if (op.cmd == REMOVE) {
                mManager.removeFragment(op.fragment, mAddToBackStack);
            } else {
                mManager.addFragment(op.fragment);
            }
        }
    }

    void undo() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            if (op.cmd == REMOVE) {
                mManager.addFragment(op.fragment);
                continue;
            }
            mManager.removeFragment(op.fragment, false);
            for (Fragment old : op.removed) {
                mManager.addFragment(old);
            }
        }
    }
}
