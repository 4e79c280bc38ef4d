package com.raldeza.fruitface;

import android.util.Log;

import com.raldeza.billing.util.BillingResult;
import com.raldeza.billing.util.Inventory;
import com.raldeza.billing.util.OnInventoryFinishedListener;

import java.util.List;

	/**
	 * Listener for the blend inventory query.  Uses blend.unlockFruit() to mark every 
	 * owned fruit id as purchased.
	 *
	 */
	class BlendInventoryListener implements OnInventoryFinishedListener
	{      
	    final	Blend				blend;

	    BlendInventoryListener(Blend blend)
		{
			this.blend = blend;
		}

		@Override
		public void onQueryInventoryFinished( BillingResult result, Inventory inventory )
		{
	    	// On failure no fruit is unlocked and nothing is logged.
	    	if ( result.isFailure() ) 
	    	{
	    	} 
	    	else 
	    	{
	    		Log.d("Blend", "Got inventory list, modifying db");
	    		List<String> fruitIds = inventory.getAllOwnedSkus();
	    		
	    		for ( String id : fruitIds )
	    		{
	    			Log.d("Blend", "Marking id: " + id + " as purchased");
	    			// Every owned id is unlocked on each query, including ids already unlocked.
	    			blend.unlockFruit(id);
	    		}
	    	}//end else
		}//end onQueryInventoryFinished() 
	} // end BlendInventoryListener
