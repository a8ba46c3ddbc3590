/* In-article GAM ad slots: lists the ad placeholders of the article for the app (bridge ${BRIDGE_NAME}),
   then sizes the slots and reports their widths and positions when the app asks. */
(function () {
    var bridge = window['${BRIDGE_NAME}'];
    var spacing = ${VERTICAL_SPACING};
    function slots() { return document.querySelectorAll('[data-position]'); }
    function idOf(el, i) { if (!el.id) { el.id = 'gam-slot-' + i; } return el.id; }
    function metrics(el) {
        var r = el.getBoundingClientRect();
        return { divId: el.id, top: r.top + window.scrollY, left: r.left + window.scrollX, width: r.width };
    }
    bridge.updateAdSlot = function (selector, height) {
        var el = document.querySelector(selector) || document.getElementById(selector);
        if (!el) { return; }
        el.style.height = height + 'px';
        el.style.marginTop = el.style.marginBottom = spacing + 'px';
        bridge.onSlotReady(selector);
    };
    bridge.getAdSlotWidths = function (selectors) {
        var out = [];
        for (var i = 0; i < selectors.length; i++) {
            var el = document.querySelector(selectors[i]) || document.getElementById(selectors[i]);
            if (el) { out.push({ divId: selectors[i], width: el.getBoundingClientRect().width }); }
        }
        bridge.onAdSlotWidths(JSON.stringify(out));
    };
    bridge.getAdSlotMetrics = function () {
        var out = [], all = slots();
        for (var i = 0; i < all.length; i++) { out.push(metrics(all[i])); }
        bridge.onMetrics(JSON.stringify(out));
    };
    var ads = [], all = slots();
    for (var i = 0; i < all.length; i++) { ads.push({ divId: idOf(all[i], i), position: all[i].getAttribute('data-position') }); }
    bridge.onDfpAdsJsLibReady();
    bridge.displayAds(JSON.stringify(ads));
})();
