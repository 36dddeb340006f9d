// Stand-in for the platform's kinds of conversion (push-down) run.
package kd.bos.entity.botp;

public enum ConvertOpType {
    Push,
    Draw,
    BeforeDraw
}
