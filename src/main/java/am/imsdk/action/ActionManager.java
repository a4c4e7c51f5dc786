/*
 * Keeps the process-wide list of running actions in a singleton that is created lazily under a
 * class lock. Action.start adds each action, and finish, fail or a uid mismatch in stepWithNum
 * removes it. When the uid changes from non-zero to zero, onUidChanged fails every unfinished
 * action with "User Logout".
 */
package am.imsdk.action;

import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

/**
 * 动作管理
 * 
 */
public final class ActionManager
{
    private ArrayList actions = new ArrayList(); // 非线程安全
    /**
     * Last uid seen, seeded from UserMgr when the manager is built.
     */
    private long uid = UserMgr.getInstance().getMyUid();

    private static volatile ActionManager instance;

    private ActionManager()
    {
    }

    public static ActionManager getInstance()
    {
        // Every call takes the class lock, not only the first.
        synchronized (ActionManager.class)
        {
            if (null == instance)
            {
                instance = new ActionManager();
            }
        }
        return instance;
    }

    private static void resetInstance()
    {
        synchronized (ActionManager.class)
        {
            instance = new ActionManager();
        }
    }

    public final void onUidChanged(long uid)
    {
        if (0 == uid && uid != this.uid)
        {
            // Walks the list from the end because each fail calls removeAction on this list, which
            // would shift later indexes in a forward loop.
            for (int i = this.actions.size() - 1; i >= 0; i -= 1)
            {
                Action action = (Action) this.actions.get(i);
                if (false == action.isOver())
                {
                    action.fail("User Logout");
                }
            }
        }
        // Recorded on every call, so the next call compares against the latest uid.
        this.uid = uid;
    }

    public final void addAction(Action action)
    {
        if (this.actions.contains(action))
        {
            DTLog.e("mActionsList.contains(action)");
            return;
        }

        this.actions.add(action);
    }

    public final void removeAction(Action action)
    {
        if (false == this.actions.contains(action))
        {
            DTLog.e("!mActionsList.contains(action)");
            return;
        }

        this.actions.remove(action);
    }
}
