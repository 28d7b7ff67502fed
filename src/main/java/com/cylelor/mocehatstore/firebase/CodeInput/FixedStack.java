package com.cylelor.mocehatstore.firebase.CodeInput;

import java.util.Stack;

public class FixedStack<T> extends Stack<T> {
    /**
     * Starts at 0, so every push is dropped until setMaxSize is called.
     */
    int maxSize = 0;

    @Override
    public T push(T object) {
        //Once the stack holds maxSize elements, further pushes are ignored.
        return maxSize > this.size() ? super.push(object) : object;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
