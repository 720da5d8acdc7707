package com.fendaro.SelfRap.shared_data.rest.listener;

/**
 * интейфейс передает обработанные данные с сервера
 */
public interface OnLoadListener<T>
{
    /**
     * Declares InterruptedException so that implementations may block.
     */
    void onLoadSuccess(T data) throws InterruptedException;
    void onLoadFailure(String error);
}
