package app.ui;

public interface ResultCallback {
    void onSuccess(DataRecord result);

    void onError(String message);
}
