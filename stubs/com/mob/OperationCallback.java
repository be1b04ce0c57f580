// Stand-in for the Mob SDK's OperationCallback (the Mob SDK is on no registry here).
package com.mob;

public interface OperationCallback<T> {

    void onComplete(T data);

    void onFailure(Throwable t);
}
