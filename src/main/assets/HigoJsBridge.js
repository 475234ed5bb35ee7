javascript:(function () {
    if (window.HigoJSBridge) {
        return;
    }
    var callbacks = {};
    window.HigoJSBridge = {
        apiList: [],
        hasApi: function (api) {
            return this.apiList.indexOf(api) >= 0;
        },
        invoke: function (api, params, callback) {
            if (typeof callback === 'function') {
                callbacks[api] = callback;
            }
            var query = [];
            params = params || {};
            for (var key in params) {
                if (params.hasOwnProperty(key)) {
                    query.push([encodeURIComponent(key), encodeURIComponent(params[key])].join('='));
                }
            }
            var url = ['higo://', api].join('');
            if (query.length > 0) {
                url = [url, query.join('&')].join('?');
            }
            var frame = document.createElement('iframe');
            frame.style.display = 'none';
            frame.src = url;
            document.documentElement.appendChild(frame);
            setTimeout(function () {
                document.documentElement.removeChild(frame);
            }, 0);
        },
        _invokeCallback: function (api, res) {
            var callback = callbacks[api];
            if (callback) {
                delete callbacks[api];
                callback(res);
            }
        }
    };
})();
