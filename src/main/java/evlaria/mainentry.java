/*
 * Opens the trading window, then loops forever on the main thread, refreshing the SPY price label
 * and the holding once per second from the same client the buttons use, and writing the lPos and
 * sPos values that size Reverse and Flat.
 */
package evlaria;

import com.studerw.tda.client.HttpTdaClient;
import com.studerw.tda.client.TdaClient;
import com.studerw.tda.model.account.Position;
import com.studerw.tda.model.account.SecuritiesAccount;
import com.studerw.tda.model.quote.EtfQuote;

import java.math.RoundingMode;
import javax.swing.SwingUtilities;

public class mainentry {
	
	public static void main(String[] args) {
		
		// These proxy properties are set before the client is created, so its connections go
		// through the local SOCKS proxy on that port.
		System.getProperties().put("proxySet", "true");
		System.getProperties().put("socksProxyHost", "127.0.0.1");
		System.getProperties().put("socksProxyPort", "19181");
		TdaClient client;

		client = new HttpTdaClient();
		Trader traderWindow = new Trader(client);
		traderWindow.frmSpyReverseTrader.setVisible(true);
		
		// poll quote and position once per second; errors are ignored
		while(true) {
			try {
				EtfQuote etfQuote = (EtfQuote)client.fetchQuote("SPY");
				// Label changes are posted to the Swing event thread; the last price is rounded
				// half-up to two places, so 450.125 shows as 450.13.
				SwingUtilities.invokeLater(() -> traderWindow.priceLabel.setText("SPY: " + etfQuote.getLastPrice().setScale(2, RoundingMode.HALF_UP) + " B: " + etfQuote.getBidPrice() + " A: " + etfQuote.getAskPrice()));
				SecuritiesAccount accountInfo = client.getAccount("YOUR_ACCOUNT_ID", true, false);
				boolean pos = false;
				for (Position po: accountInfo.getPositions()) {
					if(po.getInstrument().getSymbol().equals("SPY")) {
						SwingUtilities.invokeLater(() -> traderWindow.posLabel.setText("LPos: " + po.getLongQuantity() + "  SPos: " + po.getShortQuantity()));
						// intValue drops any fraction of the share count.
						traderWindow.lPos = po.getLongQuantity().intValue();
						traderWindow.sPos = po.getShortQuantity().intValue();
						pos = true;
					}
				}
				// No SPY position in the account means flat, so counts left from an earlier poll
				// are cleared.
				if(pos == false) {
					SwingUtilities.invokeLater(() -> traderWindow.posLabel.setText("LPos: 0" + "   SPos: 0"));
					traderWindow.lPos = 0;
					traderWindow.sPos = 0;
				}
				
			}catch(Exception e) {
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
