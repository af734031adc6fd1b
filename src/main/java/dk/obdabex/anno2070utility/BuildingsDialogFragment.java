/*
 * Asks the user for a building count in an AlertDialog and reports it back to the host activity.
 * The caller passes the current count and a position in the argument bundle. The count prefills
 * the text field, with the cursor placed after the last digit. On OK, the parsed number and the
 * unchanged position go to BuildingDialogListener.OnButtonOkClicked. The host activity must
 * implement that interface, because onAttach casts it and stores the result before any button can
 * be pressed.
 */
package dk.obdabex.anno2070utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class BuildingsDialogFragment extends DialogFragment {
	
	private TextView txtNumOfBuildings;
	private BuildingDialogListener listener;
	
	public interface BuildingDialogListener {
		void OnButtonOkClicked(int numbOfBuildings, int position);
	}

	@Override
    public void onAttach(Activity activity) {
	   super.onAttach(activity);
	   // The cast throws ClassCastException when the host activity does not implement
	   // BuildingDialogListener.
	   listener = (BuildingDialogListener) getActivity();
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	             
    	// Retrieve layout
    	LayoutInflater i = getActivity().getLayoutInflater();
    	View v = i.inflate(R.layout.production_chain_building_number_picker, null);
    			
    	Bundle args = getArguments();
    			
    	// Missing keys make getInt return 0, so the field then starts at "0" and the position
    	// reported back is 0.
    	final int numbOfBuildingsArg = args.getInt("dk.obdabex.anno2070utility.ProductionBuildingNumber");
    	final int position = args.getInt("dk.obdabex.anno2070utility.ProductionBuilding");
    	
    	// Get text fields
    	txtNumOfBuildings = (TextView)v.findViewById(R.id.editTextBuildings);
        // After the text is set, the selection goes to its length, so typing continues after the
        // existing number.
        txtNumOfBuildings.setText(Integer.toString(numbOfBuildingsArg));
        ((EditText)txtNumOfBuildings).setSelection(txtNumOfBuildings.getText().length());
        
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        					
        					
        builder.setView(v)
        	.setMessage("Insert number of buildings")
        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			// Empty or non-numeric text leaves the count as it was; the listener only ever
        			// receives a parsed int.
        			int numbOfBuildings;
        			try {
        				numbOfBuildings = Integer.parseInt(txtNumOfBuildings.getText().toString());
        			} catch (NumberFormatException e) {
        				return;
        			}
        			// The position is returned unchanged, so the caller can tell which entry the
        			// new count belongs to.
        			listener.OnButtonOkClicked(numbOfBuildings, position);
        		}
        	})
        		
        	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		// Cancel has no action, so the dialog just closes and the listener is not called.
        		public void onClick(DialogInterface dialog, int id) {
        		}
        	});
        					
        // Create the AlertDialog object and return
        return builder.create();
    }

   
}
