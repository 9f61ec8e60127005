// Stands in for an FCM task source under its R8 name (glue only): a() computes the task's result.
package com.google.firebase.messaging;

public interface t_2 {
    Object a() throws Exception;
}
