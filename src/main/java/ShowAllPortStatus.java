import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ShowAllPortStatus extends Applet implements Runnable
{
    static final boolean DEBUG = false;
    static final int SEND_PORT = 4001;

    //Traffic Status 
    boolean v6Flag = false;
    ShowAllPortStatus theApp;
    Thread theStatus = null;
    
    private int Width;
    private int Height;     
    private int StartX;
    private int StartY;
    private int StopX;
    private int StopY;

    InetAddress Host = null;
    Inet6Address Host6 = null;

    // Port name string  
    private String PortName[];//the constant value of Port Name
    private byte PortName_fromCmd[][];//the real value of port name from web cmd
    //active port name
    private int ActivePort[];//The serial number of the opened port of the display on the web page
    private String ActivePortName[];//active port name
    private int ActiveMegaPort[];//The real Mega serial number of the opened port of the display on the web page
    private int ActiveGigaPort[];//The real Giga serial number of the opened port of the display on the web page
    private int ActiveTrunkPort[];//The real Trunk serial number of the opened port of the display on the web page

    //The number of exist ports.
    private int Exist_PORT_MEGA_NUM = 0;//The number of exist Mega ports.//For the web display.
    private int Exist_PORT_GIGA_NUM = 0;//The number of exist Giga ports.//For the web display.
    private int Exist_PORT_TRUNK_NUM = 0;//The number of exist Trunk ports.//For the web display.

    private final int DEFINE_DISPLAY_TYPE_Mega = 2;//Software definition, refer to the definition of the frame
    private final int DEFINE_DISPLAY_TYPE_Giga = 3;//Software definition, refer to the definition of the frame
    private final int DEFINE_DISPLAY_TYPE_Trunk = 4;//Software definition, refer to the definition of the frame  

    // Port Display
    private int portDisplay_rangeStart = 0;
    private int portDisplay_rangeStop = 0;//the range of active port
    private int PortCnt;
    private int Type;
   
    private int AllPorts;//define the total ports
    private int AllMegaPorts;  //define the total mega ports
    private int AllGigaPorts;   //define the total giga ports
    private int AllTrunkPorts;

    private int MegaStartInd = 0;
    private int MegaStopInd = 0;
    private int GigaStartInd = 0;
    private int GigaStopInd = 0;
    private int TrunkStartInd = 0;
    private int TrunkStopInd = 0;

    // Ethernet Device Status
    private byte Speed[];      
    private byte MDI[];          
    private byte FLOW[];         

    private byte LineSwap[];
    private byte TrunkStatus[];    
    private byte PortInterface[];     
    private byte LinkStatus[];         

    private byte MORE_IP[];            
    private byte IP[][];               
    private int TrafficLoading[];

    // Setup Power Status
    private byte PowerStatus[] = new byte[4];

    private String Label_Link;
    private String Label_Speed;    
    private String Label_FDXFlowCtrl;
    private String Label_Duplex;
    private String Label_Disable;
    private String Label_1Gigabit;
    private String Label_100Megabit;
    private String Label_10Megabit;
    private String Label_LOAD;
    private boolean ErrorFlags = false;
    private int showTrunkStatus;
    private int ThreadExitFlag;

    /**
     * The window size must be read before paint uses it. The host must be resolved before the
     * first status poll at the end of init.
     */
    public void init()
    {
        theApp=this;
        setupWindow();
        setupConnect();
        // The name table has a fixed size of 60. getParameter_web writes AllPorts entries, so the
        // three port counts must add up to 60 or less.
        PortName = new String[60];
        // This must run before the allocations below, because every array size comes from the port
        // counts it reads.
        getParameter_web();
        //Active port define
        ActivePort = new int[AllPorts];//active port list for display.//For the web display.
        ActivePortName = new String[AllPorts];
        ActiveMegaPort = new int[AllMegaPorts];//active megaport list for display.//For the web display.
        ActiveGigaPort = new int[AllGigaPorts];//active gigaport list for display.//For the web display.
        ActiveTrunkPort = new int[AllTrunkPorts]; //active trunkport list for display.//For the web display.       
        LinkStatus = new byte[AllPorts];
        Speed = new byte[AllPorts];
        MDI = new byte[AllPorts];
        FLOW = new byte[AllPorts];
        PortName_fromCmd = new byte[AllPorts][20];
        TrafficLoading = new int[AllPorts];

        TrunkStatus = new byte[AllPorts];
        LineSwap = new byte[AllPorts];
        PortInterface = new byte[AllPorts];              
        MORE_IP = new byte[AllPorts];
        IP = new byte[AllPorts][4];
        //Set up the sub port initial index.
        MegaStartInd = 1;
        // Port ranges are 1-based and contiguous: mega first, then giga, then trunk. With 8 mega,
        // 2 giga and 1 trunk: mega 1..8, giga 9..10, trunk 11..11.
        MegaStopInd = AllMegaPorts;
        GigaStartInd = AllMegaPorts+1;
        GigaStopInd = AllMegaPorts+AllGigaPorts;//define the gigaport range
        TrunkStartInd = AllMegaPorts+AllGigaPorts+1;
        TrunkStopInd = AllMegaPorts+AllGigaPorts+AllTrunkPorts;//define the trunkport range

        getEtherDeviceStatus();       
    }

    private void getParameter_web(){
       Label_Link = getParameter("Label_Link");
       // A missing label parameter is concatenated as the text "null".
       Label_Speed = "SPD="+getParameter("Label_Speed");
       Label_FDXFlowCtrl = "F.C.="+getParameter("Label_FDXFlowCtrl");
       Label_Duplex = "DPX="+getParameter("Label_Duplex");
       Label_Disable = "Dsb="+getParameter("Label_Disable");
       Label_1Gigabit = "1G="+getParameter("Label_1Gigabit");
       Label_100Megabit = "100="+getParameter("Label_100Megabit");
       Label_10Megabit = "10="+getParameter("Label_10Megabit");
       Label_LOAD = getParameter("Label_Load");
        
       //Software definition, refer to the definition of the frame
       Type = Integer.parseInt(getParameter("Type"));
      
       // parseInt throws if a count parameter is missing or not a number, which stops init.
       AllMegaPorts = Integer.parseInt(getParameter("AllMegaPortNums"));   //define the total megaports
       AllGigaPorts = Integer.parseInt(getParameter("AllGigaPortNums"));   //define the total gigaports 
       AllTrunkPorts = Integer.parseInt(getParameter("AllTrunkPortNums")); //define the total trunkports
       
        AllPorts = AllMegaPorts+AllGigaPorts+AllTrunkPorts; //define the range of total ports
        for(int i=0;i<AllPorts;i++){
           PortName[i] = getParameter("PortName"+i);
        }
    }

    //  Setup window 
    private void setupWindow()
    {
        setBackground (new Color (206, 231, 231));
        Width = getSize().width;
        Height = getSize().height;
        StartX = 30;                  
        StopX  = Width  - 30;         
    }

    // Resolve the device address from the applet's code base (IPv4, or bracketed IPv6)
    private void setupConnect()
    {
        String Hostname = null;
        String DstAddr = getCodeBase().toString();
        int begin = DstAddr.indexOf("//");
       	int end = DstAddr.substring(begin + 2).indexOf("/");    	
    	Hostname = DstAddr.substring(begin + 2, begin + 2 + end);
    	// Drop a web server port such as :8080; the colons inside [::1] come before the "]".
    	end = Hostname.lastIndexOf(":");
    	if (end > Hostname.lastIndexOf("]"))
    		Hostname = Hostname.substring(0, end);
    	try {
			Host = InetAddress.getByName(Hostname);
			v6Flag = false;
		} catch (UnknownHostException e) {
			System.out.println("Error : " + e.toString());
			//Added for IPv6
			begin = Hostname.indexOf("[");
			// Strips the square brackets around an IPv6 literal before the second lookup.
			if(begin!=-1){
				Hostname = Hostname.substring(begin+1);
				end = Hostname.indexOf("]");
				Hostname = Hostname.substring(0, end);
			}
			try {
				Host6 = (Inet6Address)Inet6Address.getByName(Hostname);
			} catch (UnknownHostException e1) {
				System.out.println("Error : " + e1.toString());
			}
			// v6Flag is set even if the IPv6 lookup failed, in which case Host6 stays null and
			// later connects fail.
			v6Flag = true;
		}
    }
    
    public void start()
    {
        if (theStatus == null)
        {
            // Reset so that a thread started after stop() does not exit at once.
            ThreadExitFlag=0;
            // stop() releases the status arrays, so a start after it allocates them again.
            if (LinkStatus == null)
            {
                PowerStatus = new byte[4];
                LinkStatus = new byte[AllPorts];
                Speed = new byte[AllPorts];
                MDI = new byte[AllPorts];
                FLOW = new byte[AllPorts];
                TrafficLoading = new int[AllPorts];
            }
            theStatus = new Thread (this);
            theStatus.start ();          
            ErrorFlags = false;
        }
    }

    public void run()
    {
        // Only the thread that the last start() made polls; an older one ends after its sleep.
        while (theStatus == Thread.currentThread())
        {
        	// Lets the loop end after stop(). The flag is only seen once the current sleep
        	// finishes.
        	if (ThreadExitFlag ==1)
        		break;
        	     	
            try {
               	getEtherDeviceStatus();
               	// This poll runs second and overwrites LinkStatus, Speed, MDI and FLOW for every
               	// port it gets a reply for. So the traffic reply's values are the ones shown.
               	getEtherDeviceTrafficLoad(Type);
                repaint ();
                // The device is polled every 10 seconds.
                Thread.sleep(10000);
            }
            catch (Exception e)
            {
               System.out.println("Error : " + e.toString());
            }
            
            
        }        
    }

    public void stop()
    {
        if (theStatus != null)
        {
        	ThreadExitFlag =1;
            theStatus = null;
            
        }
        PowerStatus=null;
        LinkStatus=null;
        Speed=null;
        MDI=null;
        FLOW=null;
        TrafficLoading=null;
    }

    // Display the initial interface
    public void paint (Graphics g)
    {
        int k = 0;
        int pN;
        int columnCount = 0;  
        Exist_PORT_MEGA_NUM = 0;
        Exist_PORT_GIGA_NUM = 0;
        Exist_PORT_TRUNK_NUM = 0;

        g.setColor(new Color (206, 231, 231));
      
        g.fillRect(0, 0, Width, Height);
        g.setColor (Color.black);
        //Write the port name
        g.setFont (new Font ("TimesRoman", Font.PLAIN, 10));
        // Rows are 19 pixels apart starting at y = 34: link, speed, flow, duplex, MDI and load at
        // 34..129. The legend lines follow.
        int start_Y =34, incre_gap=19;      
       
      /***********************Id definitions**********************
       * 2:Mega switch;
       * 3:Giga switch;
       * 4:Trunk switch.
         **********************Id definitions**********************/
         int vertical_title=0;
        g.drawString(Label_Link, 1, start_Y);   
        g.drawString("SPD", 1, start_Y+incre_gap*(++vertical_title));  
        g.drawString("F.C.", 1, start_Y+incre_gap*(++vertical_title));  
        g.drawString("DPX", 1, start_Y+incre_gap*(++vertical_title));         
        g.drawString("MDI/X", 1, start_Y+incre_gap*(++vertical_title));     
        g.drawString(Label_LOAD, 1, start_Y+incre_gap*(++vertical_title));  
        // Leaves one empty row between the data rows and the legend lines.
        ++vertical_title;
        g.drawString(Label_Speed, 1, start_Y+incre_gap*(++vertical_title));
        g.drawString(Label_FDXFlowCtrl, 100, start_Y+incre_gap*vertical_title);    
        g.drawString(Label_Duplex, 200, start_Y + incre_gap*vertical_title);
        g.drawString(Label_Disable, 300, start_Y + incre_gap*vertical_title);
        g.drawString("10G=10 GigaBit", 1, start_Y+incre_gap*(++vertical_title));     
        g.drawString(Label_1Gigabit, 100, start_Y + incre_gap*vertical_title);    
        g.drawString(Label_100Megabit, 200, start_Y + incre_gap*vertical_title);    
        g.drawString(Label_10Megabit, 300, start_Y + incre_gap*vertical_title);    
        

        // The Type parameter picks which single port group is drawn. Any value other than 2, 3 or
        // 4 leaves columnCount at 0, so only the legend is drawn.
        if(Type==DEFINE_DISPLAY_TYPE_Mega){
            
            int kk=0;
            // Converts the 1-based start to a 0-based array index. The loop stops before the
            // 1-based stop, so it covers indices 0..MegaStopInd-1.
            pN=MegaStartInd-1;
            for(k=pN;k<MegaStopInd;k++){
                // A link status of 3 keeps the port off the page. Every other value, including
                // unknown ones, makes it a column.
                if(LinkStatus[k]!=3){
                     Exist_PORT_MEGA_NUM++;
                    columnCount = Exist_PORT_MEGA_NUM;
                    ActiveMegaPort[kk] = k;//active megaport list.
                    ActivePort[kk] = ActiveMegaPort[kk];//active port list for display.
                    ActivePortName[kk] =PortName[ActiveMegaPort[kk]];//active port list for display.
                    kk++;

                }//exist
            }
            
        }
        else if(Type==DEFINE_DISPLAY_TYPE_Giga){
 
            int kk=0;
            pN=GigaStartInd-1;
            for(k=pN;k<GigaStopInd;k++){
                if(LinkStatus[k]!=3){
                    Exist_PORT_GIGA_NUM++;
                    columnCount = Exist_PORT_GIGA_NUM;
                    ActiveGigaPort[kk] = k;//active gigaport list.
                    ActivePort[kk] = ActiveGigaPort[kk];
                    ActivePortName[kk]= PortName[ActiveGigaPort[kk]] ;
                    kk++;
                }//exist
            }
        }
        else if(Type==DEFINE_DISPLAY_TYPE_Trunk){
           
            int kk=0;
            pN=TrunkStartInd-1;
            for(k=pN;k<TrunkStopInd;k++){
                if(LinkStatus[k]!=3){
                    Exist_PORT_TRUNK_NUM++;
                    columnCount = Exist_PORT_TRUNK_NUM;
                    ActiveTrunkPort[kk] = k;//active trunkport list.
                    ActivePort[kk] = ActiveTrunkPort[kk];
                    ActivePortName[kk]= PortName[ActiveTrunkPort[kk]] ;
                    kk++;
                }//exist
                }
        }
      
             // columnCount is the number of columns found above. When it is 0 the loop body never
             // runs, so the division by columnCount never happens.
             for(k=0;k<columnCount;k++){
                  int pdx = 2;               

                  // Each column gets an equal share of the width between the margins. For example,
                  // with a 600-pixel applet and 6 ports: (570 - 30) / 6 = 90, inx = 75, and column
                  // k starts at 75 + 90k.
                  int PW = (StopX-StartX)/columnCount;
                  int inx = StartX+ PW/2;
                  //Writing Port Name
                  g.setColor(new Color(0, 153, 0));//green
                    g.setFont (new Font("Arial", Font.PLAIN, 12));       
                  g.drawString(ActivePortName[k], inx+k*PW+pdx, 21);   

                  g.setColor(Color.black);
                  g.setFont (new Font ("Arial", Font.PLAIN, 10));
                  String sCompare = "";
                  if(ErrorFlags)
                  {
                     sCompare = "  ---";
                  }
                  else
                  {
                      // Every row of column k reads index ActivePort[k], the 0-based position in
                      // the status arrays, not k itself.
                      switch (LinkStatus[ActivePort[k]])
                      {
                          case 0:  sCompare = "Off";
                                   break;
                          case 1:  sCompare = "On";
                                   break;  
                          case 2:  sCompare = "Dsb";
                                   break;
                          default: sCompare = "Off";
                                   break;
                      }
                  }  
                  //Link Status
                  g.drawString(sCompare, inx+k*PW, start_Y);                         

                  /******Speed*****/     
                  switch (Speed[ActivePort[k]])
                  {
                      // Speed codes come in pairs: 0/1 is 10, 2/3 is 100, 4/5 is 1G. Any other
                      // code shows as 10.
                      case 0: sCompare = "10";
                              break;
                      case 1: sCompare = "10";
                              break;
                      case 2: sCompare = "100";
                              break;
                      case 3: sCompare = "100";
                              break;
                      case 4: sCompare = "1G";
                              break;
                      case 5: sCompare = "1G";
                              break;
                      default:sCompare = "10";
                              break;
                  }

                  // Every row below the link row shows a value only when the link status is 1.
                  // Otherwise it shows "---".
                  if(ErrorFlags)
                  {
                		sCompare = " ---";
	                    g.drawString(sCompare, inx+k*PW, incre_gap + start_Y);
                  }
                  else if(LinkStatus[ActivePort[k]]==1)
                  {
                      g.drawString(sCompare, inx+k*PW, incre_gap + start_Y);
                  }
                  else
                  {
                      sCompare = " ---";
                      g.drawString(sCompare, inx+k*PW, incre_gap + start_Y);
                  }
                  /******FDX Flow Ctrl*****/ 
                  switch (FLOW[ActivePort[k]])
                  {
                  	  case 0: sCompare = "Off";
                  	 		   break;
                      case 1: sCompare = "On";
                              break;  
                      default:sCompare = "On";
                              break;  
                  }
                  if(ErrorFlags)
                  {
                	  sCompare = " ---";
                	  g.drawString(sCompare, inx+k*PW, incre_gap*2 + start_Y);
                  }
                  else if(LinkStatus[ActivePort[k]]==1)
                  {
                      g.drawString(sCompare, inx+k*PW, incre_gap*2 + start_Y);
                  }
                  else
                  {
                      sCompare = " ---";
                      g.drawString(sCompare, inx+k*PW, incre_gap*2 + start_Y);
                  } 
                  /******Duplex*****/
                  switch (Speed[ActivePort[k]])
                  {
                  	  // The same speed code gives duplex: even codes are Half, odd codes are Full,
                  	  // and unknown codes are Half.
                  	  case 0: sCompare = "Half";
                  			  break;
                      case 1: sCompare = "Full";
                              break;  
                      case 2: sCompare = "Half";
                              break;
                      case 3: sCompare = "Full";
                              break;
                      case 4: sCompare = "Half";
                              break;
                      case 5: sCompare = "Full";
                              break;
                      default:sCompare = "Half";
                              break;  
                  }
                  if(ErrorFlags)
                  {
                  	  sCompare = " ---";
                  	  g.drawString(sCompare, inx+k*PW, incre_gap*3 + start_Y);
                  }
                  else if(LinkStatus[ActivePort[k]]==1)
                  {                       
                      g.drawString(sCompare, inx+k*PW, incre_gap*3 + start_Y);
                  }
                  else
                  {
                  	  sCompare = " ---";
                  	  g.drawString(sCompare, inx+k*PW, incre_gap*3 + start_Y);
                  }
                  /******MDI/MDIX*****/                
                  switch (MDI[ActivePort[k]])
                  {
                  	  case 0: sCompare = "MDI";
                  	  		  break;
                      case 1: sCompare = "MDIX";
                              break;  
                      case 2: sCompare = "---";
                              break;
                      default:sCompare = "MDI";
                              break;  
                  }
                  if(ErrorFlags)
                  {
                  	  sCompare = " ---";
                  	  g.drawString(sCompare, inx+k*PW, incre_gap*4 + start_Y);
                  }
                  else if(LinkStatus[ActivePort[k]]==1)
                    {
                      g.drawString(sCompare, inx+k*PW, incre_gap*4 + start_Y);
                  }
                 else
                  {
                  	  sCompare = " ---";
                  	  g.drawString(sCompare, inx+k*PW, incre_gap*4 + start_Y);
                  }                
                                    
                  /******Traffic loading*****/
                  if((ErrorFlags) || (TrafficLoading[ActivePort[k]] > 100) || (TrafficLoading[ActivePort[k]] < 0))
                  {
                      // A failed poll, or a load outside 0..100 inclusive, is shown as "---".
                      g.drawString(" ---", inx+k*PW, incre_gap*5 + start_Y);                      
                  }else  
                  {        
                      sCompare = TrafficLoading[ActivePort[k]] + "%";
                      g.drawString(sCompare, inx+k*PW, incre_gap*5 + start_Y);
                  }                                  
             } 

             

    }

    /**
     * Calls paint directly without AWT's default clear. paint fills the whole area itself first.
     */
    public void update (Graphics g)
    {
        paint (g);
    }

    // Get the power and device status
    private int getEtherDeviceStatus()      //send(02 00)
    {
      Socket ss=null;
        int i,index = 0;
        short cls=0, mtd=0;
        byte[] sbuf = new byte[2];
        // Status request: the two bytes 2, 0, sent once per poll.
        sbuf[0] = 2; sbuf[1] = 0;
        byte[] buf = new byte[2];
        // 8 header bytes plus 4 bytes per port. For example, 10 ports need 48 bytes.
        byte[] bbuf = new byte[(AllPorts*4)+8];
        try
        {  //added for IPv6
        	if(!v6Flag)
            	ss = new Socket(Host,SEND_PORT);    // get web host address 
        	else
        		ss = new Socket(Host6,SEND_PORT);
            // A device that does not answer within 5 seconds raises an IOException. It is caught
            // below and sets ErrorFlags.
            ss.setSoTimeout(5 * 1000);          
            if (ss == null){
                System.out.println("Connection error");
            }
            
            DataInputStream inn = new DataInputStream(ss.getInputStream());
            OutputStream ou = ss.getOutputStream ();                
            ou.write(sbuf);  
            ou.flush();
            
            cls = (short)inn.read(); 
            mtd = (short)inn.read(); 
            // Only a reply with method byte 0 is parsed. Any other value leaves the status arrays
            // and ErrorFlags as they were.
            if(mtd == 0){ 
                inn.readFully(buf, 0, 2);
                // The reply body is 4 power bytes, 4 bytes that are never read, then four blocks
                // of AllPorts bytes each: link, speed, MDI, flow, in that order. With AllPorts =
                // 10 the body is 48 bytes: link at 8..17, speed at 18..27, MDI at 28..37, flow at
                // 38..47.
                inn.readFully(bbuf, 0, (AllPorts*4)+8);           
                PowerStatus[0] = bbuf[0];
                PowerStatus[1] = bbuf[1];
                PowerStatus[2] = bbuf[2];
                PowerStatus[3] = bbuf[3];

                // Port data starts after the 8-byte header. Each loop below continues from where
                // the previous one stopped, so the block order must match the device's order.
                index = 8;
                // link status, speed, MDI and flow control for each port
                for(i=0; i<AllPorts;i++)
                {
                    LinkStatus[i] = bbuf[index];    
                    index++;
                }

                for(i=0; i<AllPorts;i++)
                {
                    Speed[i] = bbuf[index]; 
                    index++;                    
                }
                
                for(i=0; i<AllPorts;i++)
                {
                    MDI[i] = bbuf[index];        
                    index++;
                }  
                for(i=0; i<AllPorts;i++)
                {
                    FLOW[i] = bbuf[index];      
                    index++;
                }            		
                // A full status reply clears the error state set by either poll.
                ErrorFlags = false;
            }               
        }
        catch(Exception e) {  
            ErrorFlags = true;
            System.out.println("getEtherDeviceStatus error:"+e.toString());
            sbuf =null;
            bbuf=null;
        }   
        try{
        	if(ss != null)
        		ss.close(); 
        }
        catch(IOException e){
        	System.out.println("Close socker error!");
        	sbuf =null;
            bbuf=null;
        }    
        sbuf =null;
        bbuf=null;
		return 0;
    }


    // get trafficLoading for each ports
    private int getEtherDeviceTrafficLoad(int type)
    {
        int i,index =0;
        byte[] buf = new byte[2];
        byte[] bb = new byte[128];
        byte[] sbuf = new byte[8];
        Socket ss=null;

       // here is the hex value of each commad
        sbuf[0] = 8; sbuf[1] = 0; sbuf[2] = 0; sbuf[3] = 4; 
        sbuf[4] = 0; sbuf[5] = 0; sbuf[6] = 0; sbuf [7] = 0;

        try
        {  
        	//added for IPv6
        	if(!v6Flag)
            	ss = new Socket(Host,SEND_PORT);    // get web host address 
        	else
        		ss = new Socket(Host6,SEND_PORT);
            ss.setSoTimeout(5 * 1000);          
            if (ss == null){
                System.out.println("Connection error");
            }
            
            DataInputStream inn = new DataInputStream(ss.getInputStream());
            OutputStream ou = ss.getOutputStream ();
            // One connection serves the whole sweep, with one request and one reply per port, in
            // port order. Replies are read in the same order they were asked for.
            for(i=0;i<AllPorts;i++){
                // The last request byte carries the 0-based port index. Only its low 8 bits are
                // sent.
                sbuf[7] = (byte)i; 
                ou.write(sbuf);    //request pkt for each loop
                ou.flush();

                short cls = (short)inn.read();                           
                 short mtd = (short)inn.read();                           
                if(mtd == 0){              
                    inn.readFully(buf, 0, 2);   //responded pkt structure
                    // The two bytes before the body give its length, high byte first. For example,
                    // 0x00 0x26 means 38 bytes. A length above 128 overruns bb. The catch below
                    // turns that into ErrorFlags = true.
                    inn.readFully(bb, 0, ((buf[0]&0xff)<<8)+(buf[1]&0xff)); 
                    // Body byte 0 is skipped. Layout: 1 trunk display flag, 2 trunk status, 3..22
                    // port name, 23 interface, 24 line swap, 25 link, 26 speed, 27 MDI, 28 flow,
                    // 29..32 traffic, 33..36 IP, 37 more-IP. The parse ends at index 38.
                    index = 1;                
                    // per-port trunk, name, interface, link and traffic data
                    showTrunkStatus = bb[index++];
                    TrunkStatus[i]= bb[index++];                  
                    for(int ii=0; ii<20;ii++){
                        PortName_fromCmd[i][ii]= bb[index++];                        	
                    }          
                    PortInterface[i] =  bb[index++];                    
                    LineSwap[i] =  bb[index++];                    
                    LinkStatus[i] =  bb[index++];                    
                    Speed[i] =  bb[index++];
                    MDI[i] =  bb[index++];
                    FLOW[i] =  bb[index++];
                    // Traffic load is a big-endian 32-bit value. For example, the bytes 00 00 00
                    // 2A give 42, which paint shows as 42%.
                    TrafficLoading[i]  =  ((bb[index++]&0xff)<<24) + ((bb[index++]&0xff)<<16)
                        +((bb[index++]&0xff)<<8) + (bb[index++]&0xff);   
                   
                    IP[i][0] =  bb[index++];
                    IP[i][1] =  bb[index++];
                    IP[i][2] =  bb[index++];                
                    IP[i][3] =  bb[index++];                
                    MORE_IP[i] =  bb[index++];                    
                   
                } 
            }            
        }
        catch(Exception e) {  
            // Any failure during the sweep, including an index overrun, makes paint show "---" in
            // every row. The state stays that way until a later status poll succeeds.
            ErrorFlags = true;
            System.out.println("getEtherDevice Traffic Loading error :"+e.toString());
        }    
        try
        {
        	if(ss != null)
        		ss.close();
        }
        catch(Exception e)
        {
        	System.out.println("Close socker error!");
        }
        return 0;
    }
}
