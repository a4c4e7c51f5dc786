/*
 * Requests a set of named user properties in two steps. Step 1 makes sure the shared socket is
 * connected. Step 2 sends one UserPropertyRequest listing every name queued by requestByName, with
 * the app key from AppSettings. validate fails the action when no name was queued and otherwise
 * sets two steps.
 */
package am.imsdk.d.teamaction;

import am.dtsocket.core.DTSocket;
import am.imsdk.action.Action;
import am.imsdk.socket.SocketManager;
import am.imsdk.cmd.user.UserPropertyRequest;
import am.imsdk.media.AppSettings;

import java.util.ArrayList;
import java.util.List;

public final class TeamParamAction extends Action {
    private List params = new ArrayList();
    public List results = new ArrayList();

    public TeamParamAction() {
        this.params.clear();
    }

    @Override
    public void runStep(int step) {

        switch (step) {
            case 1:
                //判断socket连接状态
                if (SocketManager.getSocket().getStatus() == DTSocket.DTSocketStatus.Connected) {
                    this.nextStep();
                }else {
                    // When the socket is not connected, this step only asks it to reconnect and
                    // does not call nextStep itself.
                    SocketManager.getSocket().reconnect();
                }
                break;
            case 2: {
                UserPropertyRequest cmd = new UserPropertyRequest();
                // The request is given the params list itself, so it holds the same list object as
                // this action.
                cmd.propertyNames = params;
                cmd.appKey = AppSettings.getInstance().getAppKey();
                cmd.failureListener = new TeamParamFailureListener(this);
                cmd.recvListener  = new TeamParamRecvListener(this);
                cmd.sendOrRetry();
                break;
            }
        }
    }

    public void requestByName(String name) {
        if (!this.params.contains(name)) {
            this.params.add(name);
        }
    }
    
    @Override
    public void validate() {
        if (this.params.size() == 0) {
            this.fail("params is null");
        }else {
            this.stepCount = 2;
        }
    }

}
