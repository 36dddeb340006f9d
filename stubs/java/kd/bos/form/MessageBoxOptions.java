// Stand-in for the platform's message-box button choices.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
