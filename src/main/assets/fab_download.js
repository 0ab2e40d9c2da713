/* Run as a javascript: URL (one statement per semicolon, block comments, no percent sign) by the
   browser's download button, and once after a page opened with a link from the home screen. Waits up
   to 5 s for the page's <video> elements, then hands them to MYFBJS.interface_callback as "if_cb_fab". */
(function () {
    var tries = 0;
    function collect() {
        var videos = [];
        var seen = {};
        var title = (document.title || "video").replace(/[^A-Za-z0-9 _-]+/g, " ").replace(/ +/g, " ").trim() || "video";
        var list = document.getElementsByTagName("video");
        for (var i = 0; i < list.length; i++) {
            var v = list[i];
            var src = v.currentSrc || v.src;
            if (!src) {
                var source = v.querySelector("source[src]");
                if (source) src = source.src;
            }
            if (!src || src.indexOf("blob:") === 0 || seen[src]) continue;
            seen[src] = true;
            var secs = Math.floor(v.duration);
            var duration = "";
            if (isFinite(secs) && secs > 0) {
                var s = secs - Math.floor(secs / 60) * 60;
                duration = Math.floor(secs / 60) + ":" + (s < 10 ? "0" : "") + s;
            }
            videos.push({name: title, videoURL: src, videoID: v.id || String(videos.length + 1),
                thumb: v.poster || "", duration: duration, from: location.href});
        }
        if (videos.length > 1) {
            for (var j = 0; j < videos.length; j++) videos[j].name = title + " " + (j + 1);
        }
        return videos;
    }
    function check() {
        var videos = collect();
        tries++;
        if (videos.length === 0 && tries < 10) {
            setTimeout(check, 500);
            return;
        }
        MYFBJS.interface_callback(JSON.stringify({interface_cb_id: "if_cb_fab", data: videos}));
    }
    check();
})();
