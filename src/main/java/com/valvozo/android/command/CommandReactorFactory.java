/*
 * A single shared instance builds a new reactor on each call: 100 gets StartAppReactor, 200 gets
 * CheckUpdateReactor, and the listed 210–350 ids get APICommandReactor.
 */
package com.valvozo.android.command;

public class CommandReactorFactory {
	private static CommandReactorFactory inst = new CommandReactorFactory();
	public static CommandReactorFactory getInstance(){
		return inst;
	}
	
	public ICommandReactor forCommand(int command){
		ICommandReactor react = null;
		switch(command){
			case 100:
				react = new StartAppReactor();
				break;
			case 200:
				react = new CheckUpdateReactor();
				break;
			case 210:
			case 220:
			case 270:
			case 280:
			case 300:
			case 310:
			case 320:
			case 330:
			case 340:
			case 350:
				react = new APICommandReactor();
				break;
		}
		// Unlisted ids, such as 10, return null.
		return react;
	}
}
