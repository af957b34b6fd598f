// Stand-in for the Play services task completion listener (served only as an AAR).
package tasks;

public interface CompleteListener {
    void onComplete(GmsCallbacks task);
}
