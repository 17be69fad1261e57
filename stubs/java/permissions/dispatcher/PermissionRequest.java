// Stand-in for PermissionsDispatcher (permissions.dispatcher): the request a rationale dialog
// goes on with or drops.
package permissions.dispatcher;

public interface PermissionRequest {

	void proceed();

	void cancel();
}
