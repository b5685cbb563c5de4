// Stand-in for China Telecom's exit-dialog callback (ExitCallBack), outside this project.
package cn.play.dserv;

public interface ExitCallBack {
	void exit();

	void cancel();
}
