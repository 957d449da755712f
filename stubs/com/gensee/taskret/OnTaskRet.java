// Stand-in for the Gensee live SDK's OnTaskRet: the outcome of a room task.
package com.gensee.taskret;

public interface OnTaskRet {
	void onTaskRet(boolean ret, int code, String msg);
}
