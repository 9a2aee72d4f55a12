// Stand-in for RongCloud's IM client (io.rong.imlib), which no registry serves: a message type
// registered without @MessageTag.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
