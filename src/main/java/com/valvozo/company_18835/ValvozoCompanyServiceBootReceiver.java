/*
 * Starts the package's CompanyMessageService by action name on every broadcast it receives. After
 * boot it also schedules a repeating alarm that starts the service again. The service class is
 * loaded by name from this receiver's package string, so both must live in the same package.
 */
package com.valvozo.company_18835;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class ValvozoCompanyServiceBootReceiver extends BroadcastReceiver {  
	  
    @Override  
    public void onReceive(Context context, Intent intent) {  
  
        String packageName=this.getClass().getPackage().getName();
        
        Intent myIntent=new Intent();
        
        
        String action=packageName+".CompanyMessageService";
        
        
        myIntent.setAction(action);
        context.startService(myIntent);
        
		
		 // Only the boot broadcast sets up the alarm; other broadcasts just start the service
		 // once.
		 if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) { 
		 
			 Class<?> cls=null;
			 try {
					cls=Class.forName(action);
				} catch (ClassNotFoundException e) {
				
					e.printStackTrace();
				}
			 
			 Intent i = new Intent(context,cls ); 
			 i.setAction(action);  
			 //每分钟重复执行，模拟实现一个简单的服务保活的方法，能够不停 的拉起服务。  
			 PendingIntent sender = PendingIntent.getService(context, 0, i, 0); 
			// With the elapsed-realtime base set to now, the first firing is immediate and 1000*60
			// gives a 60000 ms interval that also wakes the device.
			long firstime=SystemClock.elapsedRealtime();  
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
			
			//1分钟触发一次
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstime,1000*60, sender);  
			
		
		 }

        
    }  
  
}
