/*
 * Changes the logged-in user's password in a single step by sending a ModifyPasswordCommand with
 * the old and new values; the ChangePassword callbacks receive the reply together with this
 * action. validate rejects missing, equal or overlong passwords.
 */
package am.imsdk.action;

import am.imsdk.cmd.user.ModifyPasswordCommand;
import am.imsdk.user.UserMgr;

/** 修改密码 */
public final class ChangePasswordAction extends Action
{
	public String newPassword;
	public String oldPassword;

	private long pendingUid;

	public ChangePasswordAction()
	{
		this.stepCount = 1; // 只有一步
		this.timeoutSeconds = 10l;
	}

	@Override
	public final void runStep(int step)
	{
		switch (step)
		{
		case 1:
			if (UserMgr.getInstance().getMyUid() != this.getStartUid()) {
				this.fail("uid is not my own");
				return;
			}
			
			ModifyPasswordCommand request = new ModifyPasswordCommand();
			request.oldPassword = oldPassword;
			request.newPassword = newPassword;
			request.failureListener = new ChangePasswordErrorCallback(this);
			request.recvListener = new ChangePasswordEndCallback(this);
			request.send();
			break;

		default:
			break;
		}
	}

	@Override
	public final void validate()
	{
		// Emptiness is judged after trim, so a password of only spaces fails. The 32-character
		// limit counts the untrimmed string.
		if (null == this.newPassword
			|| 0 == this.newPassword.trim().length())
		{
			this.fail("newPassword is null");
		}
		else if (null == this.oldPassword
			|| 0 == this.oldPassword.trim().length())
		{
			this.fail("newPassword is null");
		}
		else if (this.newPassword.equals(this.oldPassword))
		{
			this.fail("password cannot be equal");
		}
		else if (this.newPassword.length() > 32
			|| this.oldPassword.length() > 32)
		{
			this.fail("password length is too long");
		}
		else if (this.timeoutSeconds <= 0)
		{
			this.timeoutSeconds = 10l;
		}
	}
}
