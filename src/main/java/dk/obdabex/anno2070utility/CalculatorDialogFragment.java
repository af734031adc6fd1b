/*
 * Plans housing for one faction by keeping the building count field and four per-level inhabitant
 * fields consistent. Editing one field recalculates the others through PopulationContainer. The
 * field that last gained focus is the fixed input, and calculateRemaining derives the rest from
 * it. While it writes results back, raiseEvents stays false, so the text watcher does not start
 * another recalculation. CalculatorCtr restores earlier inputs when the view is built and stores
 * them on OK; OK also pushes the inhabitant counts to ProductionChainContainer and notifies the
 * host activity, which must implement CalculatorDialogListener.
 */
package dk.obdabex.anno2070utility;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import dk.obdabex.anno2070utility.ctr.CalculatorCtr;
import dk.obdabex.anno2070utility.model.Population;
import dk.obdabex.anno2070utility.model.PopulationContainer;
import dk.obdabex.anno2070utility.model.ProductionChainContainer;

public class CalculatorDialogFragment extends DialogFragment implements TextWatcher, View.OnFocusChangeListener {
	
	/**
	 * Index i holds level i's inhabitants. The TECH faction uses only indices 0 to 2, and for it
	 * the fourth field is hidden and made unfocusable.
	 */
	private TextView[] txtLevels = new TextView[4];
	private ImageView[] imgLevels = new ImageView[4];
	private TextView txtNumOfBuildings;
	private CheckBox checkBoxExtraLivingSpace;
	private CheckBox checkBoxAutofill;
	private Spinner spinnerMaxLevel;
	private PopulationContainer pops;
	private Population.Type faction;
	
	/**
	 * False while the code fills fields itself, so afterTextChanged does not start a recalculation
	 * from inside calculateRemaining or loadData.
	 */
	private boolean raiseEvents = true;
	/**
	 * The input the user last focused. calculateRemaining keeps its value and recomputes every
	 * other field. It starts as the building count field.
	 */
	private TextView focusedTextView;
	private CalculatorCtr CalcCtr;
		
	public interface CalculatorDialogListener {
		void onFinishDialog();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
   	 
        View rootView = inflater.inflate(
                R.layout.fragment_dialog_calculator, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        pops = PopulationContainer.getInstance();
    
    	txtNumOfBuildings = (TextView)rootView.findViewById(R.id.editTextBuildings);
        spinnerMaxLevel = (Spinner)rootView.findViewById(R.id.spinnerMaxLevel);
        txtLevels[0] = (TextView)rootView.findViewById(R.id.editTextLevel1);
        txtLevels[1] = (TextView)rootView.findViewById(R.id.editTextLevel2);
        txtLevels[2] = (TextView)rootView.findViewById(R.id.editTextLevel3);
        txtLevels[3] = (TextView)rootView.findViewById(R.id.editTextLevel4);
        imgLevels[0] = (ImageView)rootView.findViewById(R.id.imageViewLevel1);
        imgLevels[1] = (ImageView)rootView.findViewById(R.id.imageViewLevel2);
        imgLevels[2] = (ImageView)rootView.findViewById(R.id.imageViewLevel3);
        imgLevels[3] = (ImageView)rootView.findViewById(R.id.imageViewLevel4);
        checkBoxExtraLivingSpace = (CheckBox)rootView.findViewById(R.id.checkBoxLivingSpace);
        checkBoxAutofill = (CheckBox)rootView.findViewById(R.id.checkBoxAutofill);
        Button buttonOk = (Button)rootView.findViewById(R.id.buttonOk);
        Button buttonCancel = (Button)rootView.findViewById(R.id.buttonCancel);
        Button buttonReset = (Button)rootView.findViewById(R.id.buttonReset);
        
        focusedTextView = txtNumOfBuildings;
        
        // When the argument is absent, the faction comes from index 0.
        faction = Population.Type.getEnum(getArguments().getInt("dk.obdabex.anno2070utility.Faction",0));
              
        int levelsID = 0;
        int[] imgID = new int[4];
        
        // The controller is created once per fragment instance, so a rebuilt view keeps the same
        // one.
        if (CalcCtr == null)
        	CalcCtr = new CalculatorCtr(faction);
        
        if (faction == Population.Type.ECO) {
        	levelsID = R.array.eco_resident_levels_array;
        	imgID[0] = R.drawable.eco1;
        	imgID[1] = R.drawable.eco2;
        	imgID[2] = R.drawable.eco3;
        	imgID[3] = R.drawable.eco4;
        
        } else if (faction == Population.Type.TYCOON) {
        	levelsID = R.array.tycoon_resident_levels_array;
        	imgID[0] = R.drawable.tycoon1;
        	imgID[1] = R.drawable.tycoon2;
        	imgID[2] = R.drawable.tycoon3;
        	imgID[3] = R.drawable.tycoon4;
        } else {
        	levelsID = R.array.tech_resident_levels_array;
        	// TECH has three resident levels, so the image array is shrunk and the loop below sets
        	// only three images.
        	imgID = new int[3];
        	imgID[0] = R.drawable.tech1;
        	imgID[1] = R.drawable.tech2;
        	imgID[2] = R.drawable.tech3;
        }
        
        if (faction == Population.Type.TECH){
        	txtLevels[3].setVisibility(View.INVISIBLE);
        	txtLevels[3].setFocusable(false);
        	imgLevels[3].setVisibility(View.INVISIBLE);
        }
        
        for (int i = 0; i < imgID.length; i++) {
        	Drawable d = getResources().getDrawable(imgID[i]);
        	imgLevels[i].setImageDrawable(d);
        }
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), levelsID, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerMaxLevel.setAdapter(adapter);
        // The spinner starts on the last entry of the faction's level list; loadData may replace
        // this with the saved level.
        spinnerMaxLevel.setSelection(spinnerMaxLevel.getCount() - 1);
        
        
        // Every input field shares this fragment as text watcher and focus listener. Any edit
        // therefore ends in afterTextChanged, and any focus gain moves focusedTextView.
        txtNumOfBuildings.addTextChangedListener(this);
        txtLevels[0].addTextChangedListener(this);
        txtLevels[1].addTextChangedListener(this);
        txtLevels[2].addTextChangedListener(this);
        txtLevels[3].addTextChangedListener(this);
        
        txtNumOfBuildings.setOnFocusChangeListener(this);
        txtLevels[0].setOnFocusChangeListener(this);
        txtLevels[1].setOnFocusChangeListener(this);
        txtLevels[2].setOnFocusChangeListener(this);
        txtLevels[3].setOnFocusChangeListener(this);
        
        spinnerMaxLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		setMaxLevel(position);
        	}
        	
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {
        	}        	
        });
        
        // The checkbox listeners call calculateRemaining directly without checking raiseEvents. A
        // setChecked that changes the state in loadData or in the reset button therefore also
        // recalculates.
        checkBoxExtraLivingSpace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calculateRemaining();
			}
		});
        
        checkBoxAutofill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calculateRemaining();
			}
		});
        
        buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving comes first, so the stored state matches what is then pushed to
				// ProductionChainContainer and reported to the activity.
				saveData();
				// Set production chain population
				ProductionChainContainer pc = ProductionChainContainer.getInstance();
				pc.setPopulation(faction, getInhabs());
				// The cast throws ClassCastException unless the host activity implements
				// CalculatorDialogListener.
				CalculatorDialogListener activity = (CalculatorDialogListener) getActivity();
				activity.onFinishDialog();
	        	CalculatorDialogFragment.this.getDialog().dismiss();
			}
		});
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	CalculatorDialogFragment.this.getDialog().dismiss();
			}
		});
        
        buttonReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Autofill is forced on while the focused field is cleared, so that text change
				// recalculates the other fields from the emptied value. The user's autofill choice
				// is restored afterwards.
				boolean autofill = checkBoxAutofill.isChecked();
				if (!autofill){
					checkBoxAutofill.setChecked(true);
				}
				focusedTextView.setText("");
				checkBoxAutofill.setChecked(autofill);
			}
		});
               
        loadData();
        
    	return rootView;
    }
	
	private void loadData() {
		// Load saved state
    	CalculatorCtr.CalculatorDialog data = CalcCtr.load();
    	
    	// With no saved state, the defaults set in onCreateView stay.
    	if (data != null) {
    	
    		// Deactivate event
    		raiseEvents = false;
    	
    		// Set controlls
    		txtNumOfBuildings.setText(String.valueOf(data.getBuildings()));
    	
    		// The saved level's value is used directly as the spinner position.
    		spinnerMaxLevel.setSelection(data.getMaxAcendLevel().value);
    	
    		checkBoxExtraLivingSpace.setChecked(data.extraLivingSpace());
    		checkBoxAutofill.setChecked(data.autoFill());
    	
    		int idx = 0;
    		// Saved counts fill the level fields in order, starting at level 0.
    		for (int i : data.getInhabitants()) {
    			txtLevels[idx].setText(String.valueOf(i));
    			idx++;
    		}
    	
    		// Find focus controller
    		try{
    			// The saved focus is a view id. If it matches no level field, the building count
    			// field set in onCreateView stays focused.
    			int id = data.getFocus();
    			for(int i= 0; i < txtLevels.length; i++) {
    				if (id == txtLevels[i].getId()) {
    					focusedTextView = txtLevels[i];
    				}
    			}
    			if (focusedTextView == null){
    				focusedTextView = txtNumOfBuildings;
    			}
    			if (focusedTextView != null)
    				focusedTextView.requestFocus();
    		} catch (NumberFormatException nf) { }
    	
    		raiseEvents = true;
    	}
	}
	
	private void saveData() {
		// The focused field is stored by view id, and the spinner position is converted to a
		// level, matching how loadData reads them back.
		CalculatorCtr.CalculatorDialog data = new CalculatorCtr.CalculatorDialog(
				getIntField(txtNumOfBuildings), 
				Population.Level.getEnum(spinnerMaxLevel.getSelectedItemPosition()), 
				checkBoxExtraLivingSpace.isChecked(), 
				checkBoxAutofill.isChecked(), 
				focusedTextView.getId(),
				getInhabs());
		CalcCtr.save(data);
	}
      
    /**
     * Level 0 always stays enabled; each level above the spinner position is disabled and cannot
     * take focus. For position 1, levels 2 and 3 are turned off while levels 0 and 1 stay on.
     */
    private void setMaxLevel(int position) {
    	for (int i = 1; i < txtLevels.length; i++) {
    		if (i > position) {
    			imgLevels[i].setEnabled(false);
    			txtLevels[i].setEnabled(false);
    			txtLevels[i].setFocusable(false);
    			txtLevels[i].setFocusableInTouchMode(false);
    		
    		} else {
    			imgLevels[i].setEnabled(true);
    			txtLevels[i].setEnabled(true);
    			txtLevels[i].setFocusable(true);
    			txtLevels[i].setFocusableInTouchMode(true);
    		}
    	}
    	calculateRemaining();
    }
    
    /**
     * Recomputes the fields from the focused one. If the building count is focused or autofill is
     * on, the fixed value becomes a per-level building spread via PopulationContainer and is
     * converted back to inhabitants. Otherwise the fields are rewritten with the values they
     * already hold.
     */
    private void calculateRemaining() {
    	
    	// Nothing to calculate without a focused field
    	if (focusedTextView == null)
    		return;
    	
    	// Collect input
    	int[] inhabitants = new int[4]; 
    	int idx = 0;
    	for (TextView txt : txtLevels) {
    		inhabitants[idx++] = getIntField(txt);
    	}
    	
    	// fixedLevel stays null when the building count is the fixed input, and
    	// numbOfBuildingsFixed tells PopulationContainer which of the two was given.
    	Population.Level fixedLevel = null;
    	int fixedNumb = 0;
    	boolean numbOfBuildingsFixed = false;
    	if (focusedTextView == txtNumOfBuildings) {
    		// Change number of houses
    		fixedNumb = getIntField(txtNumOfBuildings);
    		numbOfBuildingsFixed = true;
    	} else {
    		// Change number of inhabitants
    		for (int i = 0; i < txtLevels.length; i++) {
    			if (focusedTextView == txtLevels[i]) {
    				fixedLevel = Population.Level.getEnum(i);
    				fixedNumb = inhabitants[i];
    				break;
    			}
    		}
    	}
    	
    	if (numbOfBuildingsFixed || checkBoxAutofill.isChecked()) {

    		// A fixed inhabitant count is first turned into the number of buildings that level
    		// needs, so fixedNumb is a building count when getBuildings is called.
    		if (!numbOfBuildingsFixed) {
    			fixedNumb = pops.getNumberOfBuildings(
    				faction,	
    				fixedLevel, 
    				checkBoxExtraLivingSpace.isChecked(),
    				fixedNumb);
    		}
    		
    		// Get cumulated buildings
    		int[] cbuildings = pops.getBuildings(
    			faction, 
    			fixedLevel, 
    			Population.Level.getEnum(spinnerMaxLevel.getSelectedItemPosition()),
    			fixedNumb,
    			numbOfBuildingsFixed);
    		
    		// Get inhabitants from buildings
    		inhabitants = pops.getInhabitants(faction, 
    			Population.Level.getEnum(spinnerMaxLevel.getSelectedItemPosition()), 
    			cbuildings, 
    			checkBoxExtraLivingSpace.isChecked());
    		
    	} else {
	    	// Without autofill, the focused level keeps its typed value and every other level
	    	// keeps what its field already holds.
	    	inhabitants[fixedLevel.value] = fixedNumb;
    	}
    	
    	// Disable listner
    	raiseEvents = false;
    	
    	// Update all levels
    	if (focusedTextView != txtLevels[0])
    		txtLevels[0].setText(Integer.toString(inhabitants[0]));

    	// The focused field is never overwritten, so the user's typed text stays put. The other
    	// fields are written while raiseEvents is off, so this method is not re-entered.
    	if (focusedTextView != txtLevels[1])
    		txtLevels[1].setText(Integer.toString(inhabitants[1]));

    	if (focusedTextView != txtLevels[2])
    		txtLevels[2].setText(Integer.toString(inhabitants[2]));

    	if (focusedTextView != txtLevels[3])
    		txtLevels[3].setText(Integer.toString(inhabitants[3]));
    	
    	// Update number of houses
    	int house = pops.getTotalNumOfBuildings(
    		faction, 
    		Population.Level.getEnum(spinnerMaxLevel.getSelectedItemPosition()),
    		checkBoxExtraLivingSpace.isChecked(), 
    		inhabitants);
    	
    	// The total is computed from the final per-level inhabitants. It is shown unless the user
    	// is typing in the building count field.
    	if (focusedTextView != txtNumOfBuildings)
    		txtNumOfBuildings.setText(String.valueOf(house));
    	
    	// Enable listner
    	raiseEvents = true;

    }
    
    /**
     * Reads all four level fields in level order; the result is used both for saving and for
     * ProductionChainContainer.
     */
    private int[] getInhabs() {
    	int[] inhabitants = new int[4]; 
    	int idx = 0;
    	for (TextView txt : txtLevels) {
    		inhabitants[idx++] = getIntField(txt);
    	}
    	return inhabitants;
    }
    
    /**
     * Empty text counts as 0. Any other text that is not an int makes parseInt throw
     * NumberFormatException.
     */
    private int getIntField(TextView field) {
    	String txt = field.getText().toString();
    	if (txt.equals("")) {
    		return 0;
    	}
    	return Integer.parseInt(txt);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) { 
		// Only user edits recalculate; text written while raiseEvents is false is ignored here.
		if (raiseEvents)
			calculateRemaining();		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus changes nothing, so the last focused field stays the fixed input.
		if (hasFocus) {
			focusedTextView = (TextView) v;
		}
	}	
	

}
