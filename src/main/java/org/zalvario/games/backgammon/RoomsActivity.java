/*
 * Lists the server's game rooms and lets the player create or join one over the shared
 * WInternet.socket. Each request is a SendMessage task carrying a SocketData whose message starts
 * with a six-character prefix. Replies come back through onRecievMsg, which uses the same prefixes
 * to rebuild the list, open the game as creator, or open it as joiner. The room list lives in
 * m_rooms and is redrawn by fillTable through RoomAdapter. Before GameInetActivity starts, the
 * code writes the chosen room, timeout, names and colour into Table's static fields, which is how
 * that state reaches the game screen.
 */
package org.zalvario.games.backgammon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RoomsActivity extends InetActivity
{
	private ImageButton btCreate;
	LinearLayout layout;
	
	private Typeface mTypeface;
	
	/**
	 * Rooms from the latest list reply; getRooms clears and refills it, and the row click handler
	 * searches it by room number.
	 */
	private ArrayList<Room> m_rooms;
	private RoomAdapter m_adapter;
	/**
	 * Set by getRooms: true when the list payload was empty, false otherwise.
	 */
	private boolean norooms = true;
	private ListView list;
	
	/**
	 * Create-room dialog; it is non-null only while showing, which is what stops createRoom from
	 * opening a second one.
	 */
	private Dialog progressDialog;
    private ArrayAdapter<String> adapter;
    Spinner timeSpinner;
    EditText dlgPassword;
    CheckBox checkPassword;
    private ImageButton btdlgCreate;
	EditText edPass;
	/**
	 * Password dialog; like progressDialog, it is reset to null on success or cancel so the next
	 * call builds a fresh one.
	 */
	private Dialog enterPasswordDialog;
	Button btEnterPass;

	  /**
	   * Menu item ids matched in onOptionsItemSelected.
	   */
	  public final int MENU_ID_UPDATELIST = 0;
      public final int MENU_ID_EXIT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rooms_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		layout = (LinearLayout)this.findViewById(R.id.roomslayout);
		// Uses whatever background DrawMaster currently holds; createRoom later re-initialises
		// DrawMaster for the dialog size.
		layout.setBackgroundDrawable(DrawMaster.getBackgroud());
		
		mTypeface = Typeface.createFromAsset(getAssets(), "fonts/dsgoose.ttf");
		
		m_rooms = new ArrayList<Room>();
		list = (ListView)this.findViewById(R.id.list);
		
		btCreate = (ImageButton)this.findViewById(R.id.imagebuttonCreateRoom);
		btCreate.setOnClickListener(onCreateRoom);
	}

    View.OnClickListener onCreateRoom = new OnClickListener() {
		
		public void onClick(View v) {
			createRoom();
		}
	};
	
	/**
	 * Builds and shows the create-room dialog unless one is already open. The spinner's labels
	 * come from R.array.timearray, and onDialogCreateClick uses its selected position to index
	 * R.array.timevaluearray, so the two arrays must keep the same length and order.
	 */
	public void createRoom()
	{
	    if (progressDialog == null) 
	    {
	      progressDialog = new Dialog(this);
	      progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      progressDialog.setContentView(R.layout.createroom_layout);  
	      dlgPassword = (EditText)progressDialog.findViewById(R.id.crPassword);
	      // Hidden until the password check box is ticked; INVISIBLE keeps its space in the layout
	      // so the dialog does not change size.
	      dlgPassword.setVisibility(View.INVISIBLE);
	      String[] timeArray = getResources().getStringArray(R.array.timearray);

          // Создаем адаптер ArrayAdapter с помощью массива строк и стандартной разметки элемета spinner
          adapter = new ArrayAdapter<String>(this,
                  android.R.layout.simple_spinner_item, timeArray);
          // Определяем разметку для использования при выборе элемента
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

          // Применяем адаптер к элементу spinner
          timeSpinner = (Spinner)progressDialog.findViewById(R.id.createroomSpinner);
          timeSpinner.setAdapter(adapter);
          checkPassword = (CheckBox)progressDialog.findViewById(R.id.checkBoxPassword);
          checkPassword.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(checkPassword.isChecked()){
				dlgPassword.setVisibility(View.VISIBLE);	
				}
				else {
				dlgPassword.setVisibility(View.INVISIBLE);	
				}
			}
		});
          btdlgCreate =  (ImageButton)progressDialog.findViewById(R.id.crdlgBtCreate); 
          btdlgCreate.setOnClickListener(onDialogCreateClick);
		  LinearLayout layoutdlg = (LinearLayout)progressDialog.findViewById(R.id.progressDialog);
		 
		  
		  Window window = progressDialog.getWindow();
		  // Touches outside the dialog go to the window behind, and clearing FLAG_DIM_BEHIND
		  // leaves the room list undimmed; the dialog spans the full width.
		  window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		  window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		  window.setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		  window.setGravity(Gravity.CENTER);
		  
		  Display displaydlg = window.getWindowManager().getDefaultDisplay();
		  // DrawMaster is initialised to the screen width and a quarter of its height before
		  // getBackgroud is called, so the background drawn for the dialog is sized for that
		  // smaller area.
		  DrawMaster.init(this, displaydlg.getWidth(), displaydlg.getHeight()/4);
		  layoutdlg.setBackgroundDrawable(DrawMaster.getBackgroud()); 
		  
		  
	      
	      // Cancelling drops the reference so the next createRoom builds the dialog again.
	      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	          public void onCancel(DialogInterface dialog) 
	          {
	            progressDialog.dismiss();  
	            progressDialog = null;
	          }
	        });
	      progressDialog.show();
	    }
	  }
	
	/**
	 * Sends the create request. Example: if spinner position 2 maps to timevaluearray[2] = 60 and
	 * the box is ticked with text pw, the message is bgmncr60~pw; with the box unticked it is
	 * bgmncr60~ with an empty password. Table.timeout is set here because the reply handled in
	 * onRecievMsg carries only the room number.
	 */
	View.OnClickListener onDialogCreateClick = new OnClickListener() {
		
		public void onClick(View v) {
			int[] arrtimevalues = getBaseContext().getResources().getIntArray(R.array.timevaluearray);
			int selectedTime = arrtimevalues[timeSpinner.getSelectedItemPosition()];
			Table.timeout = selectedTime;
			String pass;
			if(checkPassword.isChecked()){
				pass = dlgPassword.getText().toString(); 
			}
			else {
				pass = "";
			}
			SocketData data = new SocketData();
        	data.sock = WInternet.socket;
        	data.ctx = getBaseContext();
        	//bgmncr60~password
        	data.message = "bgmncr"+Integer.toString(selectedTime)+"~"+pass;
        	SendMessage sndmsg = new SendMessage();
        	sndmsg.execute(data);
			// The dialog closes as soon as the request is queued, without waiting for the reply;
			// the game screen opens when the bgmncr reply reaches onRecievMsg.
			progressDialog.dismiss();
			progressDialog = null;
		}
	};
    
    
	@Override
  	  public void onResume() {
  		super.onResume();
  		// Registers this activity with AANetwork before asking for the list; the list is requested
  		// on every resume, including when returning from a game.
  		AANetwork.currentActivity = this;
  		upDateRooms();
  	  }
  	  	
    @Override
      public void onNetworkError(String msg) {
    	  
      }
    
    /**
     * Dispatches server replies on their first six characters, compared ignoring case, and passes
     * the rest on as payload. Replies shorter than six characters, or with any other prefix, are
     * dropped. bgmnls carries the room list, bgmncr the new room's number, and bgmnjn the first
     * player's name. onNetworkError above does nothing on this screen.
     */
    @Override
	public void onRecievMsg(String msg) {
    	if(msg.length() >= 6){
    	if(msg.substring(0, 6).equalsIgnoreCase("bgmnls")){
    		getRooms(msg.substring(6, msg.length()));
    	}
    	else if(msg.substring(0, 6).equalsIgnoreCase("bgmncr")){
    		showInetGameActivity(msg.substring(6, msg.length()));
    		
    	}
    	else if(msg.substring(0, 6).equalsIgnoreCase("bgmnjn")){
    		joinInetGameActivity(msg.substring(6, msg.length()));
    	}
    	
    	
    }
    }	
    
     private void upDateRooms(){
    	SocketData data = new SocketData();
     	data.sock = WInternet.socket;
     	data.ctx = this;
     	data.message = "bgmnls";
     	// Tags this request with 2; the other requests in this file leave activeActivity at 0.
     	data.activeActivity = 2;
     	SendMessage sndMsg = new SendMessage();
     	sndMsg.execute(data);
     }
    
    /**
     * Parses the list payload: rooms are separated by ~ and fields by commas, in the order number,
     * first player, time, password flag, optional password. Example:
     * 7,host,60,True,pw~8,guest,30,False gives room 7 with password pw, and room 8 with isPassword
     * false and an empty password. Only the exact text True sets the flag. An empty payload leaves
     * m_rooms empty and still calls fillTable, so the list on screen is cleared.
     */
    private void getRooms(String rooms){
    	
    	m_rooms.clear();
    	if(rooms.length()>0){
    		norooms = false;
    	//bgmnls<no room>,<first 
        //    player's name>,<time>,<isPassword>,<password
        //    >~
    		String[] arrRooms = rooms.split("~");
    		for(int i=0;i<arrRooms.length;i++){
    			
    			Room room = new Room();
    			String[] root = arrRooms[i].split(",");
    			if(root.length > 0){
                    room.no = Integer.decode(root[0]);
                    room.firstPlayer = root[1];
                    room.time = Integer.decode(root[2]);
                    room.isPassword = root[3].equals("True") ? true : false;
                    if(root.length > 4){
                    room.password = root[4];
                    }
                    else{
                    room.password = "";	
                    }
                    m_rooms.add(room);
    			}
    		}
    		fillTable();
    	} 
    	else {
    	 norooms = true;
    	 fillTable();	
    	}
    }
    
    /**
     * Builds a new adapter over m_rooms on every call and attaches the row click handler. A click
     * reads the room number from the row's own TextView and looks it up in m_rooms; with duplicate
     * numbers the last match wins. Password rooms open the password dialog. Other rooms get a
     * bgmnjn join request at once, with Table.number and Table.timeout set now because the join
     * reply carries only the first player's name.
     */
    public void fillTable()
    {
		m_adapter =  new RoomAdapter(this,R.layout.oneroom_layout,m_rooms);
		m_adapter.setNotifyOnChange(true);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvNo = (TextView) view.findViewById(R.id.textviewNorow);
				int no = Integer.decode(tvNo.getText().toString());
				Room room = null;
				for(int i=0;i<m_rooms.size();i++){
					if(m_rooms.get(i).no == no){
						room = m_rooms.get(i);
					}
				}
				if(room != null && room.isPassword){
					showPasswordDialog(room.password,room.no+"",room.time);
				} else
				{
					SocketData data = new SocketData();
                	data.sock = WInternet.socket;
                	data.ctx = getBaseContext();
                	data.message = "bgmnjn"+tvNo.getText().toString();
                	Table.number = tvNo.getText().toString();
                	// If the number matched no room, the join is still sent, but Table.timeout
                	// keeps its previous value.
                	if(room != null){
                	Table.timeout = room.time;
                	}
                	SendMessage snd = new SendMessage();
                	snd.execute(data);
				}
			}
		});

    }
    //****MENU**************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
          menu.add(0, MENU_ID_UPDATELIST, 0, getResources().getString(R.string.menu_update)).setIcon(R.drawable.menu_update);
          menu.add(0, MENU_ID_EXIT, 0, getResources().getString(R.string.menu_exit)).setIcon(R.drawable.menu_back);
          return super.onCreateOptionsMenu(menu);
      }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
          // Returns true for both handled items and unknown ids.
          switch (item.getItemId()) {
          case MENU_ID_UPDATELIST:
                upDateRooms();
                break;
          case MENU_ID_EXIT:
                finish();
                break;
          default:
                break;
          }
          return true;
      }
     //****Adapter***********************************
    public class RoomAdapter  extends 	ArrayAdapter<Room>
    {
    private ArrayList<Room> items;
    	 public RoomAdapter(Context context, int textViewResourceId, ArrayList<Room> items) {
    	        super(context, textViewResourceId, items);
    	        this.items = items;
    	 }
    	 @Override
    	 public View getView(int position, View convertView, ViewGroup parent) {
    	            View v = convertView;
    	            // Recycles convertView when the list offers one, inflating only for new rows.
    	            if (v == null) {
    	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	                v = vi.inflate(R.layout.oneroom_layout, null);
    	            }
    	            Room curroom = items.get(position);
    	            if (curroom != null) {
    	                    TextView textviewNO = (TextView) v.findViewById(R.id.textviewNorow);	
    	                    TextView textviewPlayer = (TextView) v.findViewById(R.id.textviewplayerrow);
    	                    TextView textviewPass = (TextView) v.findViewById(R.id.textviewpassrow);
    	                    
    	                    if(textviewNO != null){
    	                    textviewNO.setText(curroom.no+"");
    	                    textviewNO.setTypeface(mTypeface);
    	                    textviewNO.setTextColor(Color.CYAN);
    	                    textviewNO.setShadowLayer(1, 1, 1, Color.BLACK);
    	                    }
    	                    if(textviewPlayer != null){
    	                    textviewPlayer.setText(curroom.firstPlayer+""); 
    	                    textviewPlayer.setTypeface(mTypeface);
    	                    textviewPlayer.setTextColor(Color.WHITE);
    	                    textviewPlayer.setShadowLayer(1, 1, 1, Color.BLACK);
    	                    }
    	                    if(textviewPass != null){ 
    	                    	textviewPass.setTypeface(mTypeface);
    	                    // Password rooms show the strexists text in red; open rooms show
    	                    // strnoexists in green.
    	                    if(curroom.isPassword){
      	                    textviewPass.setText(R.string.strexists);
    	                    textviewPass.setTextColor(Color.RED);
    	                    textviewPass.setShadowLayer(1, 1, 1, Color.BLACK);
    	                    } else
    	                    {
    	                    textviewPass.setText(R.string.strnoexists);
      	                    textviewPass.setTextColor(Color.GREEN);
  	                        textviewPass.setShadowLayer(1, 1, 1, Color.BLACK);
    	                    }
    	                    }
    	            }
    	            return v;
    	    }
    	}
    /**
     * Adds one fixed room to m_rooms and redraws the list.
     */
    public void createRooms()
    {
        	Room room = new Room();
        	room.firstPlayer = "dsd";
        	room.no = 1;
        	room.isPassword = true;
        	room.time = 10;
        	m_rooms.add(room);
            fillTable();
    
    }
    /**
     * Handles the bgmncr reply. This player created the room, so they are first player with colour
     * 0, and secondReady is reset until the opponent arrives.
     */
    public void showInetGameActivity(String numberRoom){
	     Table.secondReady = false;
	     Table.number = numberRoom;
		 Table.firstPlayerName = WInternet.login;
		 Table.playercolor = 0;
		 Intent intent = new Intent();
   		 intent.setClass(getBaseContext(), GameInetActivity.class);
   		 startActivity(intent);
    }
    /**
     * Handles the bgmnjn reply. The payload is the creator's name, this player is second with
     * colour 1, and firstReady is reset.
     */
    public void joinInetGameActivity(String fname){
	     Table.firstReady = false;
	     Table.firstPlayerName = fname;
	     Table.secondPlayerName = WInternet.login;
		 Table.playercolor = 1;
		 Intent intent = new Intent();
   		 intent.setClass(getBaseContext(), GameInetActivity.class);
   		 startActivity(intent);
    }
    
    @Override
	  public void onBackPressed() {
		  // Sends bgmnex on the socket before the default back handling finishes the activity.
		  SocketData data = new SocketData();
	      data.sock = WInternet.socket;
	  	  data.ctx = this;
	  	  data.message = "bgmnex";
	  	  SendMessage snd = new SendMessage();
	  	  snd.execute(data);
	  	  super.onBackPressed();
	  }  
    /**
     * Builds the dialog only when none is open, so password, no and timeout are captured from the
     * call that built it. A matching entry sends the join request and sets Table.number and
     * Table.timeout, as the unprotected path does. A mismatch shows a centred toast and leaves the
     * dialog open for another try.
     */
    private void showPasswordDialog(final String password,final String no,final int timeout){
    if(enterPasswordDialog == null){
    	enterPasswordDialog = new Dialog(this);
    	enterPasswordDialog.setContentView(R.layout.enter_password_layout);
    	enterPasswordDialog.setTitle(R.string.tableheadpass);
    	
    	Window window = enterPasswordDialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
    	edPass = (EditText)enterPasswordDialog.findViewById(R.id.edTypePassword);
    	btEnterPass = (Button)enterPasswordDialog.findViewById(R.id.btTypePassword);
    	
        btEnterPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String strpass = edPass.getText().toString(); 
            	if(strpass.equals(password)){
                SocketData data = new SocketData();
              	data.sock = WInternet.socket;
               	data.ctx = getBaseContext();
              	data.message = "bgmnjn"+no;
              	Table.number = no;
              	Table.timeout = timeout;
              	SendMessage snd = new SendMessage();
              	snd.execute(data);
            	enterPasswordDialog.dismiss();
            	enterPasswordDialog = null; 	
            	}
            	else {
            	Toast msg = Toast.makeText(getBaseContext(), getResources().getString(R.string.wrongpassword),5);
            	msg.setGravity(Gravity.CENTER, 0, 0);
            	msg.show();	
            	}
            }
        });
    
    
    enterPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) 
        {
        	enterPasswordDialog.dismiss();  
        	enterPasswordDialog = null;
        }
      });
    enterPasswordDialog.show();
  }
}
}
