// Stand-in for the kd.bos platform.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
