/*
 * Sends the user to an app store page for a given package name. moveMarket always takes the
 * platform market branch, and if no activity can open that URI the exception is caught and a toast
 * points to the manifest. updateToStore also has branches for two other stores, one launching a
 * specific installed store app and one using an appstore URI, each with its own failure toast.
 */
package milenix.ybmlib.sdchecker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class SDStoreChecker {
    
    /**
     * Selects the branch in updateToStore; moveMarket passes only DOWNLOAD_GOOGLE.
     */
    private enum StoreKind {
        DOWNLOAD_GOOGLE, DOWNLOAD_T_STORE, DOWNLOAD_NAVER
    }
    
    private Context mContext = null;
    private String mPkgName = null;
    
    public SDStoreChecker(Context context, String pkgName) {
        this.mContext = context;
        this.mPkgName = pkgName;
    }
    
    /**
     * startActivity throws when no installed activity handles the market URI, and this catch turns
     * that into a toast instead of a crash.
     */
    public void moveMarket() {
        try {
            updateToStore( StoreKind.DOWNLOAD_GOOGLE );
        } catch ( Exception e ) {
            //manifest를 체크해 볼것
            Toast.makeText( mContext, "Manifest를 확인해보세요.", Toast.LENGTH_LONG ).show();
            e.printStackTrace();
        }
    }
    
    private void updateToStore( StoreKind kind ) {
        String packageName = mPkgName;
        switch ( kind ) {
        case DOWNLOAD_GOOGLE:
            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setData( Uri.parse( "market://details?id=" + packageName ) );
            mContext.startActivity( intent );
            break;
        case DOWNLOAD_T_STORE:
            try {
                PackageManager pm = mContext.getPackageManager();
                if ( pm != null ) {
                    String tStore = "com.skt.skaf.A000Z00040";
                    String requestPackage = packageName;
                    String requestAppName = "0";
                    // getLaunchIntentForPackage returns null when that store app is not installed,
                    // and then nothing starts and no toast shows; the catch only covers failures
                    // while building or starting the intent.
                    Intent launchIntent = pm.getLaunchIntentForPackage( tStore );
                    if ( launchIntent != null ) {
                        launchIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                        launchIntent.setClassName( tStore, tStore + ".A000Z00040" );
                        launchIntent.setAction( "COLLAB_ACTION" );
                        // The product path is PRODUCT_VIEW/package/0, passed as bytes.
                        launchIntent.putExtra( "com.skt.skaf.COL.URI",
                                ( "PRODUCT_VIEW/" + requestPackage + "/" + requestAppName ).getBytes() );

                        launchIntent.putExtra( "com.skt.skaf.COL.REQUESTER", "A000Z00040" );
                        mContext.startActivity( launchIntent );
                    }
                }
            } catch ( Throwable e ) {
                Toast.makeText( mContext, "티스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG ).show();
            }
            break;
        case DOWNLOAD_NAVER:
            try {
                Intent naverIntent = new Intent( Intent.ACTION_VIEW );
                naverIntent.setData( Uri.parse( "appstore://store?packageName="+packageName ) );
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an
                // activity.
                naverIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                mContext.startActivity( naverIntent );
            } catch ( Exception e ) {
                Toast.makeText( mContext, "네이버 앱스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG ).show();
            }
            break;
        }
        return;
    }
}
